/*
 * Holds one table-of-contents entry read from the titles table: its id, depth level, target page,
 * title, parent entry id and book id. The activity fills these through the no-argument constructor
 * and setters, then links children to parents by comparing ParentID with another entry's TOCID.
 */
package ir.zalbero.manasek_banovan.Models;

public class TOC {
    int TOCID;
    /**
     * The activity treats 0 as a header row, 1 as a top-level entry shown at start, and anything
     * greater as nested and hidden at start.
     */
    int Level;
    int PageID;
    String Title;
    /**
     * Holds the TOCID of the entry this one sits under.
     */
    int ParentID;
    int BookID;

    public TOC(int TOCID, int level, int pageID, String title,int parentID,int bookID) {
        this.TOCID = TOCID;
        this.Level=level;
        this.PageID = pageID;
        this.Title = title;
        this.ParentID=parentID;
        this.BookID=bookID;
    }
    public TOC(){

    }
    public int getTOCID() {
        return TOCID;
    }

    public void setTOCID(int TOCID) {
        this.TOCID = TOCID;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public int getPageID() {
        return PageID;
    }

    public void setPageID(int pageID) {
        PageID = pageID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int parentID) {
        ParentID = parentID;
    }

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int bookID) {
        BookID = bookID;
    }
}

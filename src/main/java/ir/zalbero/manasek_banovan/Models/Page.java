/*
 * Plain holder pairing a page's numeric id with its text content; both fields are package-private,
 * so same-package code can bypass the getters and setters.
 */
package ir.zalbero.manasek_banovan.Models;

public class Page {
    int PageID;
    String Content;

    public Page(int pageID, String content) {
        PageID = pageID;
        Content = content;
    }

    public Page() {

    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getPageID() {
        return PageID;
    }

    public void setPageID(int pageID) {
        PageID = pageID;
    }
}

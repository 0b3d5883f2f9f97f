/*
 * Holds the title, content and registration date of one board entry as plain strings. Each setter
 * returns the same object, so calls can be chained, e.g. new
 * Board().setBrd_title(t).setBrd_content(c).
 */
package galsavo.com.rimetalk.b2b.model;

public class Board {
    private String brd_title;
    private String brd_content;
    private String brd_reg_dt;

    public String getBrd_title() {
        return brd_title;
    }

    public Board setBrd_title(String brd_title) {
        this.brd_title = brd_title;

        return this;
    }

    public String getBrd_content() {
        return brd_content;
    }

    public Board setBrd_content(String brd_content) {
        this.brd_content = brd_content;

        return this;
    }

    public String getBrd_reg_dt() {
        return brd_reg_dt;
    }

    public Board setBrd_reg_dt(String brd_reg_dt) {
        this.brd_reg_dt = brd_reg_dt;

        return this;
    }
}

/*
 * Gson model of one notice: id, title, text, creation text, action and a detail string, with the
 * integer status exposed through isRead.
 */
package com.zaltator.pupil.request.msg;

/**
 * One notice. status 0 is unread, 1 read; detail is a JSON string (NotifyDetailBean).
 */
public class NotifyListBean {

    private String id;
    private int status;
    private String title;
    private String text;
    private String create;
    private String action;
    private String detail;

    public String getId() {
        return id;
    }

    public boolean isRead() {
        // Any status other than 1, including an absent key that stays 0, counts as unread.
        return status == 1;
    }

    /**
     * Lets the caller mark the notice as read locally; setStatus(1), for example, makes isRead
     * true.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCreate() {
        return create;
    }

    public String getAction() {
        return action;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // text is left out of the string form.
        return "NotifyListBean{id=" + id + ", status=" + status + ", title=" + title
                + ", create=" + create + ", action=" + action + ", detail=" + detail + "}";
    }
}

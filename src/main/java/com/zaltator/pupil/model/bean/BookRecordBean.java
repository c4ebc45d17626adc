/*
 * Serializable book record with getters only, so its values come from Gson reading the JSON keys
 * book_id, book_name and grade_term.
 */
package com.zaltator.pupil.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookRecordBean implements Serializable {
    @SerializedName(value = "book_id") private String bookId;
    @SerializedName(value = "book_name") private String bookName;
    @SerializedName(value = "grade_term") private String gradeTerm;

    public String getGradeTerm() {
        return gradeTerm;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }
}

/*
 * Gson-mapped answer that lists grade-and-term groups, each holding its books by id and name. Both
 * list getters never return null: when the JSON lacks the array, the getter stores a new empty
 * list in the field and returns it, so later calls and any caller adding to it share that same
 * list.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of ets-pri/book/list: the grades and terms, each with its books.
 */
public class BookListRes extends BaseRespone implements Serializable {

    @SerializedName("grade_term")
    private List<GradeTerm> gradeTerm;

    public List<GradeTerm> getGradeTerm() {
        if (gradeTerm == null) {
            gradeTerm = new ArrayList<GradeTerm>();
        }
        return gradeTerm;
    }

    /**
     * One grade-and-term group; name and book carry no SerializedName, so they are read from JSON
     * keys of the same name.
     */
    public static class GradeTerm implements Serializable {
        private String name;
        private List<Book> book;

        public String getName() {
            return name;
        }

        public List<Book> getBook() {
            if (book == null) {
                book = new ArrayList<Book>();
            }
            return book;
        }

        public static class Book implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}

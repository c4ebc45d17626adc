/*
 * Models a nested result as three levels: XmlResultBean holds readChapter, a ReadChapterLanBean,
 * which holds recPaper, a RecPaperBean, which in turn holds its own readChapter of type
 * ReadChapterAccBean. Every level is a plain getter/setter holder with no logic. Each toString
 * embeds the next level's toString, so printing the outer object prints the whole chain.
 */
package com.zaltator.pupil.request.point.pointbase.resbean;

public class XmlResultBean {

    private ReadChapterLanBean readChapter;

    public ReadChapterLanBean getReadChapter() {
        return readChapter;
    }

    public void setReadChapter(ReadChapterLanBean readChapter) {
        this.readChapter = readChapter;
    }
    @Override
    public String toString() {
        return "XmlResultBean{" +
                "readChapter=" + readChapter +
                '}';
    }


    /**
     * Middle level of the nesting; recPaper is null until set, and toString then prints
     * "recPaper=null".
     */
    public static class ReadChapterLanBean {

        private RecPaperBean recPaper;

        public RecPaperBean getRecPaper() {
            return recPaper;
        }

        public void setRecPaper(RecPaperBean recPaper) {
            this.recPaper = recPaper;
        }
        @Override
        public String toString() {
            return "ReadChapterLanBean{" +
                    "recPaper=" + recPaper +
                    '}';
        }

    }

    public static class RecPaperBean {

        /**
         * Shares the name readChapter with the outer field but has a different type,
         * ReadChapterAccBean, so the two getters are not interchangeable.
         */
        private ReadChapterAccBean readChapter;

        public ReadChapterAccBean getReadChapter() {
            return readChapter;
        }

        public void setReadChapter(ReadChapterAccBean readChapter) {
            this.readChapter = readChapter;
        }

        @Override
        public String toString() {
            return "RecPaperBean{" +
                    "readChapter=" + readChapter +
                    '}';
        }
    }
}

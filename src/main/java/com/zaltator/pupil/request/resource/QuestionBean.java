/*
 * Holds one question parsed from JSON, with Gson's SerializedName mapping snake_case keys onto
 * fields, and through the nested InfoBean each item of that question together with local answering
 * state: the recorded audio and XML file names, the score, upload ids and URLs, and record and
 * point flags. Both classes are Serializable, so a question and its items can be passed on as a
 * whole. Most string fields start empty, so keys absent from the JSON read as "" rather than null.
 * Helper methods on InfoBean combine questionId, order and questionSetId into a key and a relative
 * directory path.
 */
package com.zaltator.pupil.request.resource;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionBean implements Serializable {

    private String homeworkId = "";
    private String setId = "";
    private String id = "";
    private String description = "";
    private String stem = "";

    /**
     * Has no initialiser, so it reads 0 when neither JSON nor setType supplied it.
     */
    private int type;
    @SerializedName("type_name")
    private String typeName = "";
    private String phonics = "";
    @SerializedName("module_name")
    private String moduleName = "";

    /**
     * Stays null until setInfo runs, the JSON supplies it, or getInfo is first called.
     */
    private List<InfoBean> info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStem() {
        return stem;
    }

    public void setStem(String stem) {
        this.stem = stem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPhonics() {
        return phonics;
    }

    public void setPhonics(String phonics) {
        this.phonics = phonics;
    }

    public List<InfoBean> getInfo() {
        // Creates and stores an empty list on first access, so callers can iterate or add without
        // a null check, and items added to the returned list stay in this bean.
        if (info == null) {
            info = new ArrayList<>();
        }
        return info;
    }

    /**
     * Accepts null; the next getInfo call then replaces it with a new empty list.
     */
    public void setInfo(List<InfoBean> info) {
        this.info = info;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public String toString() {
        // Includes info, which prints through each InfoBean's own toString; if info is still null
        // it shows as null, because this reads the field and not getInfo.
        return "QuestionBean{" +
                "homeworkId='" + homeworkId + '\'' +
                ", setId='" + setId + '\'' +
                ", id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", stem='" + stem + '\'' +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", phonics='" + phonics + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", info=" + info +
                '}';
    }

   /**
    * One item of a question: content, order, option, translate, answer, media URLs, material id
    * and engine settings describe the item, while the fields from questionHomeWorkId on hold
    * per-attempt state, starting as empty strings, 0, -1 or false.
    */
   public static class InfoBean implements Serializable {
        private String content;
        private int order;
        private String option;
        private String translate;
        private String answer;
        @SerializedName("audio_url")
        private String audioUrl;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("material_id")
        private String materialId;
        /**
         * engineType, engineArea and markType start empty instead of null.
         */
        @SerializedName("engine_type")
        private String engineType = "";
        @SerializedName("engine_area")
        private String engineArea = "";
        @SerializedName("mark_type")
        private String markType = "";
        // 作业编号
        private String questionHomeWorkId = "";
        // 题目编号
        private String questionSetId = "";
        // Info编号
        private String questionId = "";
        // 题目类型
        private int questionType;
        // 音标
        private String questionPhonics = "";
        // 当前次数
        private int currentCount = 0;
        // 分数
        private int userScore = -1;
        // 用户输入音频文件名
        private String userAudio = "";
        // 评测完成后xml文件名
        private String userLocalXml = "";
        // 评测描点用xml文件名
        private String userNetXml = "";
        // 选择结果
        private String userChoose = "";
        // 上传评测结果文件id
        private String uploadFileId = "";
        // 上传评测结果文件URL
        private String uploadFileUrl = "";
        // 上传详细结果文件id
        private String detailFileId = "";
        // 上传详细结果文件URL
        private String detailFileUrl = "";
        /**
         * statusRecord and statusPoint are set together by setStatusAndPoint and read together by
         * isNotRecordPoint.
         */
        private boolean statusRecord = false;
        private boolean statusPoint = false;
        /**
         * Counter starting at 0; in this class only its getter and setter touch it.
         */
        private int dirtyReadCount = 0;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public String getTranslate() {
            return translate;
        }

        public void setTranslate(String translate) {
            this.translate = translate;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getMaterialId() {
            // Swaps a null materialId for an empty string and stores it, so this getter never
            // returns null and toString prints the empty value after the first call.
            if (materialId == null) materialId = "";
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getEngineType() {
            return engineType;
        }

        public void setEngineType(String engineType) {
            this.engineType = engineType;
        }

        public String getEngineArea() {
            return engineArea;
        }

        public void setEngineArea(String engineArea) {
            this.engineArea = engineArea;
        }

        public String getMarkType() {
            return markType;
        }

        public void setMarkType(String markType) {
            this.markType = markType;
        }

        public String getQuestionSetId() {
            return questionSetId;
        }

        public void setQuestionSetId(String questionSetId) {
            this.questionSetId = questionSetId;
        }

        public String getQuestionHomeWorkId() {
            return questionHomeWorkId;
        }

        public void setQuestionHomeWorkId(String questionHomeWorkId) {
            this.questionHomeWorkId = questionHomeWorkId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }

        public int getQuestionType() {
            return questionType;
        }

        public void setQuestionType(int questionType) {
            this.questionType = questionType;
        }

        public String getQuestionPhonics() {
            return questionPhonics;
        }

        public void setQuestionPhonics(String questionPhonics) {
            this.questionPhonics = questionPhonics;
        }

        public int getCurrentCount() {
            return currentCount;
        }

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }

        public int getUserScore() {
            return userScore;
        }

        public void setUserScore(int userScore) {
            // -1 is the unscored default; hasScore treats any value from 0 up as a score, so
            // writing -1 again clears it.
            this.userScore = userScore;
        }

        public String getUserAudio() {
            return userAudio;
        }

        public void setUserAudio(String userAudio) {
            this.userAudio = userAudio;
        }

        public String getUserLocalXml() {
            return userLocalXml;
        }

        public void setUserLocalXml(String userLocalXml) {
            this.userLocalXml = userLocalXml;
        }

        public String getUserNetXml() {
            return userNetXml;
        }

        public void setUserNetXml(String userNetXml) {
            this.userNetXml = userNetXml;
        }

        public String getUserChoose() {
            return userChoose;
        }

        public void setUserChoose(String userChoose) {
            this.userChoose = userChoose;
        }

        public String getUploadFileId() {
            return uploadFileId;
        }

        public void setUploadFileId(String uploadFileId) {
            this.uploadFileId = uploadFileId;
        }

        public String getUploadFileUrl() {
            return uploadFileUrl;
        }

        public void setUploadFileUrl(String uploadFileUrl) {
            this.uploadFileUrl = uploadFileUrl;
        }

        public String getDetailFileId() {
            return detailFileId;
        }

        public void setDetailFileId(String detailFileId) {
            this.detailFileId = detailFileId;
        }

        public String getDetailFileUrl() {
            return detailFileUrl;
        }

        public void setDetailFileUrl(String detailFileUrl) {
            this.detailFileUrl = detailFileUrl;
        }

        public boolean isStatusRecord() {
            return statusRecord;
        }

        public void setStatusRecord(boolean statusRecord) {
            this.statusRecord = statusRecord;
        }

        public boolean isStatusPoint() {
            return statusPoint;
        }

        public void setStatusPoint(boolean statusPoint) {
            this.statusPoint = statusPoint;
        }

        public int getDirtyReadCount() {
            return dirtyReadCount;
        }

        public void setDirtyReadCount(int dirtyReadCount) {
            this.dirtyReadCount = dirtyReadCount;
        }

        public String getEntityOrder() {
            // Example: questionId "q7" and order 3 give "q7_3".
            return getQuestionId() + "_" + getOrder();
        }

        public String getXmlDirName() {
            // Builds a relative path from the set id, a fixed res folder and getEntityOrder: with
            // set "s1", question "q7" and order 3 on a system that separates with '/', it returns
            // s1/res/q7_3. No directory is created here.
            return getQuestionSetId() + File.separator + "res" + File.separator + getEntityOrder();
        }

        public boolean hasScore() {
            // 0 counts as a score; only negative values, such as the default -1, mean no score.
            return getUserScore() >= 0;
        }

       public boolean isReciteType(){
           // Compares this item's questionType, not the outer QuestionBean.type, with the type
           // code 5.
           return 5 == getQuestionType();
       }
        public void setStatusAndPoint(boolean statusRecord, boolean statusPoint){
            // Parameters arrive in record, point order but are applied point first; both are plain
            // field writes, so the order has no effect.
            setStatusPoint(statusPoint);
            setStatusRecord(statusRecord);
        }
        public boolean isNotRecordPoint(){
            // True only when both flags are false.
            return !statusRecord && !statusPoint;
        }

        @Override
        public String toString() {
            // Prints every field including the local state; materialId shows null if it was null
            // and getMaterialId has not yet run.
            return "InfoBean{" +
                    "content='" + content + '\'' +
                    ", order=" + order +
                    ", option='" + option + '\'' +
                    ", translate='" + translate + '\'' +
                    ", answer='" + answer + '\'' +
                    ", audioUrl='" + audioUrl + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", materialId='" + materialId + '\'' +
                    ", engineType='" + engineType + '\'' +
                    ", engineArea='" + engineArea + '\'' +
                    ", markType='" + markType + '\'' +
                    ", questionHomeWorkId='" + questionHomeWorkId + '\'' +
                    ", questionSetId='" + questionSetId + '\'' +
                    ", questionId='" + questionId + '\'' +
                    ", questionType=" + questionType +
                    ", questionPhonics='" + questionPhonics + '\'' +
                    ", currentCount=" + currentCount +
                    ", userScore=" + userScore +
                    ", userAudio='" + userAudio + '\'' +
                    ", userLocalXml='" + userLocalXml + '\'' +
                    ", userNetXml='" + userNetXml + '\'' +
                    ", userChoose='" + userChoose + '\'' +
                    ", uploadFileId='" + uploadFileId + '\'' +
                    ", uploadFileUrl='" + uploadFileUrl + '\'' +
                    ", detailFileId='" + detailFileId + '\'' +
                    ", detailFileUrl='" + detailFileUrl + '\'' +
                    ", statusRecord=" + statusRecord +
                    ", statusPoint=" + statusPoint +
                    ", dirtyReadCount=" + dirtyReadCount +
                    '}';
        }
    }
}

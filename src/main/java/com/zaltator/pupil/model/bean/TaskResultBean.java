/*
 * Result of finishing a task as reported in JSON: experience gained, a level-up flag, the current
 * level's experience and the experience needed to level up, plus total exp and level. Gson maps
 * the four snake_case keys by annotation, while exp and level use their field names as keys.
 * Setters allow every value to be changed after parsing.
 */
package com.zaltator.pupil.model.bean;

import com.google.gson.annotations.SerializedName;

public class TaskResultBean {
    @SerializedName("add_exp")
    private int addExp;
    @SerializedName("level_up")
    private int levelUp;
    @SerializedName("current_level_exp")
    private int currentLevelExp;
    @SerializedName("level_up_exp")
    private int levelUpExp;
    private int exp;
    private int level;

    public int getAddExp() {
        return addExp;
    }

    public void setAddExp(int addExp) {
        this.addExp = addExp;
    }

    public int getLevelUp() {
        return levelUp;
    }

    public void setLevelUp(int levelUp) {
        this.levelUp = levelUp;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Only a flag of exactly 1 counts as a level-up; 0, 2 or any other value returns false.
     */
    public boolean isLevelUp() {
        return levelUp == 1;
    }

    public int getCurrentLevelExp() {
        return currentLevelExp;
    }

    public void setCurrentLevelExp(int currentLevelExp) {
        this.currentLevelExp = currentLevelExp;
    }

    public int getLevelUpExp() {
        return levelUpExp;
    }

    public void setLevelUpExp(int levelUpExp) {
        this.levelUpExp = levelUpExp;
    }
}

package com.jaldarix.models.v2;

/**
 * What Helper decides about entering a sphere: whether the user can, and the action to take
 * otherwise ("ask_password").
 */
public class ResultAlgoSphere {

    private Boolean canEnter;
    private String action;

    public Boolean getCanEnter() {
        return canEnter;
    }

    public void setCanEnter(Boolean canEnter) {
        this.canEnter = canEnter;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

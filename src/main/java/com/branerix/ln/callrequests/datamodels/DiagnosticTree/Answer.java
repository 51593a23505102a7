package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

/**
 * One answer text of the diagnostic tree, by answer id.
 */
public class Answer {

    private String answerID;
    private String answerString;

    public String getAnswerID() {
        return answerID;
    }

    public void setAnswerID(String answerID) {
        this.answerID = answerID;
    }

    public String getAnswerString() {
        return answerString;
    }

    public void setAnswerString(String answerString) {
        this.answerString = answerString;
    }
}

package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

import java.io.Serializable;

/**
 * One diagnostic question with the answers that lead on from it. Serializable so it can travel in
 * a fragment's arguments.
 */
public class Question implements Serializable {

    private String questionID;
    private String questionString;
    /**
     * Null when the question has no related answers.
     */
    private RelatedAnswers relatedAnswers;

    public String getQuestionID() {
        return questionID;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public String getQuestionString() {
        return questionString;
    }

    public void setQuestionString(String questionString) {
        this.questionString = questionString;
    }

    public RelatedAnswers getRelatedAnswers() {
        return relatedAnswers;
    }

    public void setRelatedAnswers(RelatedAnswers relatedAnswers) {
        this.relatedAnswers = relatedAnswers;
    }
}

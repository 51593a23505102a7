/*
 * A plain Serializable holder for five strings; nothing checks which of the follow-up question and
 * the problem and solution pair is set. Because it is Serializable, it can be serialized along
 * with the Question that contains it.
 */
package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

import java.io.Serializable;

/**
 * One answer to a question, by answer id. It either names a follow-up question or gives the
 * expected problem and solution.
 */
public class RelatedAnswer implements Serializable {

    /**
     * The answer id only; the answer's text is not held in this object.
     */
    private String relatedAnswerID;
    private String expectedProblem;
    /**
     * Nothing here stops this and the expected problem and solution from all being set together.
     */
    private String followUpQuestion;
    private String expectedSolution;
    /**
     * A separate string from the expected problem and solution, with its own getter and setter.
     */
    private String diagnosticText;

    public String getRelatedAnswerID() {
        return relatedAnswerID;
    }

    public void setRelatedAnswerID(String relatedAnswerID) {
        this.relatedAnswerID = relatedAnswerID;
    }

    public String getExpectedProblem() {
        return expectedProblem;
    }

    public void setExpectedProblem(String expectedProblem) {
        this.expectedProblem = expectedProblem;
    }

    public String getFollowUpQuestion() {
        return followUpQuestion;
    }

    public void setFollowUpQuestion(String followUpQuestion) {
        this.followUpQuestion = followUpQuestion;
    }

    public String getExpectedSolution() {
        return expectedSolution;
    }

    public void setExpectedSolution(String expectedSolution) {
        this.expectedSolution = expectedSolution;
    }

    public String getDiagnosticText() {
        return diagnosticText;
    }

    public void setDiagnosticText(String diagnosticText) {
        this.diagnosticText = diagnosticText;
    }
}

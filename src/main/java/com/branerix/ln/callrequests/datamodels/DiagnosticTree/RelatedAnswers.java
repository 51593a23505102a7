package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

import java.io.Serializable;
import java.util.List;

/**
 * The related answers of one question; serialized along with it.
 */
public class RelatedAnswers implements Serializable {

    private List<RelatedAnswer> relatedAnswer;

    public List<RelatedAnswer> getRelatedAnswerList() {
        return relatedAnswer;
    }

    public void setRelatedAnswer(List<RelatedAnswer> relatedAnswer) {
        this.relatedAnswer = relatedAnswer;
    }
}

package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of answer texts of the loaded diagnostic tree. XMLParser appends to it; callers
 * clear it before loading another tree.
 */
public class Answers {

    private static Answers INSTANCE;
    private final List<Answer> answerList = new ArrayList<>();

    private Answers() {
    }

    public static synchronized Answers getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new Answers();
        }
        return INSTANCE;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }
}

package com.branerix.ln.callrequests.datamodels.DiagnosticTree;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of questions of the loaded diagnostic tree. XMLParser appends to it; callers clear
 * it before loading another tree.
 */
public class Questions {

    private static Questions INSTANCE;
    private final List<Question> questionList = new ArrayList<>();

    private Questions() {
    }

    public static synchronized Questions getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new Questions();
        }
        return INSTANCE;
    }

    public List<Question> getQuestionList() {
        return questionList;
    }
}

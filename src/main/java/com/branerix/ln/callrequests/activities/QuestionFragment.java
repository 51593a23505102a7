/*
 * Renders one diagnostic question from its "data" argument with one button per related answer,
 * each labelled from the shared Answers list. A tap either pushes a new QuestionFragment for the
 * follow-up found in the shared Questions list, or pushes ExpectationFragment with the current
 * question and the answer ID. Both go through the hosting DTInputActivity. The host's
 * fragmentCount and main layout are shared state that every pushed fragment lowers on detach.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answer;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.callrequests.utilities.Utils;

/**
 * Shows one diagnostic question with a button per related answer. An answer leads to its follow-up
 * question, or to ExpectationFragment when it names none.
 */
public class QuestionFragment extends Fragment {
    private DTInputActivity dtInputActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a DTInputActivity; any other context throws ClassCastException here.
        dtInputActivity = (DTInputActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question, container, false);
        // Requires arguments holding a Serializable Question under "data"; without arguments this
        // line throws.
        final Question question = (Question) getArguments().getSerializable("data");
        ((TextView) v.findViewById(R.id.question_text)).setText(question.getQuestionString());
        LinearLayout answersLayout = v.findViewById(R.id.question_answers);
        // A question without related answers shows only its text and no buttons.
        if (question.getRelatedAnswers() != null) {
            for (final RelatedAnswer relatedAnswer : question.getRelatedAnswers().getRelatedAnswerList()) {
                String label = "";
                // Scans every answer without stopping, so when several share the ID the last one's
                // text wins; with no match the label stays empty.
                for (Answer answer : Answers.getINSTANCE().getAnswerList()) {
                    if (answer.getAnswerID() != null && answer.getAnswerID().equals(relatedAnswer.getRelatedAnswerID())) {
                        label = answer.getAnswerString();
                    }
                }
                // Diagnostic text goes on a second line, e.g. answer "No" with text "Check the
                // cable" gives "No\nCheck the cable".
                if (!TextUtils.isEmpty(relatedAnswer.getDiagnosticText())) {
                    label = label + "\n" + relatedAnswer.getDiagnosticText();
                }
                Button button = new Button(getContext());
                button.setText(label);
                // Keeps the answer text in its own case instead of the button style's capitals.
                button.setAllCaps(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAnswerClicked(question, relatedAnswer);
                    }
                });
                answersLayout.addView(button);
            }
        }
        return v;
    }

    /**
     * Shows the follow-up question when the answer names one that is loaded, else the expected
     * problem and solution for this answer.
     */
    private void onAnswerClicked(Question question, RelatedAnswer relatedAnswer) {
        Utils.trackLogThread("Clicked answer " + relatedAnswer.getRelatedAnswerID());
        Bundle bundle = new Bundle();
        // A follow-up ID that matches no loaded question falls through to the expectation screen,
        // just like an empty one.
        if (!TextUtils.isEmpty(relatedAnswer.getFollowUpQuestion())) {
            for (Question followUp : Questions.getINSTANCE().getQuestionList()) {
                if (relatedAnswer.getFollowUpQuestion().equals(followUp.getQuestionID())) {
                    bundle.putSerializable("data", followUp);
                    QuestionFragment questionFragment = new QuestionFragment();
                    questionFragment.setArguments(bundle);
                    // The follow-up's question ID serves as the fragment tag; the return skips the
                    // expectation fallback below.
                    dtInputActivity.addFragment(questionFragment, true, followUp.getQuestionID());
                    return;
                }
            }
        }
        // The expectation screen gets the answered question plus the chosen answer ID under
        // "answer".
        bundle.putSerializable("data", question);
        bundle.putString("answer", relatedAnswer.getRelatedAnswerID());
        ExpectationFragment expectationFragment = new ExpectationFragment();
        expectationFragment.setArguments(bundle);
        dtInputActivity.addFragment(expectationFragment, true, "expectation");
    }

    /**
     * Counterpart of the increment in DTInputActivity.addFragment, as in ExpectationFragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dtInputActivity.fragmentCount--;
        // Example: pushing a question, its follow-up and the expectation makes the count 3.
        // Leaving all three brings it to 0 and shows the main layout again.
        if (dtInputActivity.fragmentCount == 0) {
            dtInputActivity.dtinput_main_relative.setVisibility(View.VISIBLE);
        }
    }
}

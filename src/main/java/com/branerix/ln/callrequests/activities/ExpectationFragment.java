/*
 * Shows the expected problem and solution for an answer chosen in the diagnostic tree, and lets
 * the user turn them into a new call request. It reads a Question under "data" and an answer id
 * under "answer" from its arguments, and matches the id against the question's related answers.
 * The button starts CreateActivity with that text and the host's item code, pops the whole back
 * stack and finishes the host. On detach it lowers the host's fragmentCount and shows the input
 * layout again when the count reaches zero.
 */
package com.branerix.ln.callrequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.callrequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.callrequests.properties.ApplicationProperties;
import com.branerix.ln.callrequests.utilities.Utils;

public class ExpectationFragment extends Fragment {
    private DTInputActivity dtInputActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.expectation, container, false);

        final TextView problem, solution;
        problem = v.findViewById(R.id.problem);
        solution = v.findViewById(R.id.solution);
        Button newRequestButton = v.findViewById(R.id.expectation_button_newRequest);
        newRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newCallRequestIntent = new Intent(getActivity(), CreateActivity.class);
                // The problem and solution extras are added only when a problem text exists, while
                // the item code is always sent.
                if (problem.getText() != null && !problem.getText().toString().isEmpty()) {
                    newCallRequestIntent.putExtra("ExpectedProblem", problem.getText().toString());
                    newCallRequestIntent.putExtra("ExpectedSolution", solution.getText().toString());
                }
                newCallRequestIntent.putExtra("itemCodeFromExpectation", dtInputActivity.m_itemCodeFromExpectation);
                startActivityForResult(newCallRequestIntent, 10);
                ApplicationProperties.getInstance(getContext()).setHasDiagnostics(true);
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                dtInputActivity.finish();
            }
        });
        Question mQuestion = null;
        mQuestion = (Question) getArguments().getSerializable("data");

        String mAnswerId = null;
        mAnswerId = (String) getArguments().getSerializable("answer");
        // If several related answers match the id, the last one wins; if none match, both
        // TextViews are left unchanged.
        for (RelatedAnswer relatedAnswer : mQuestion.getRelatedAnswers().getRelatedAnswerList()) {
            if (relatedAnswer.getRelatedAnswerID().equals(mAnswerId)) {
                problem.setText(relatedAnswer.getExpectedProblem());
                solution.setText(relatedAnswer.getExpectedSolution());
            }
        }
        Utils.trackLogThread("problem " + " " + problem.getText().toString());
        Utils.trackLogThread("solution " + " " + solution.getText().toString());

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host reference is set here, so both the button handler and onDetach need the host to
        // be a DTInputActivity.
        dtInputActivity = (DTInputActivity) getActivity();
        Utils.trackLogThread("ExpectationFragment Placed");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dtInputActivity.fragmentCount--;
        if (dtInputActivity.fragmentCount == 0) {
            dtInputActivity.dtinput_main_relative.setVisibility(View.VISIBLE);
        }
    }
}

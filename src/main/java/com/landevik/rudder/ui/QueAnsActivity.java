/*
 * Shows one question and its answer, both taken from the launching intent's "question" and
 * "answer" extras.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.landevik.rudder.R;

/**
 * 常见问题对应回答页面
 *
 */

public class QueAnsActivity extends BaseActivity {
	private TextView question;
	private TextView answer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_que_ans);
		question = (TextView)findViewById(R.id.que_ans_question);
		answer = (TextView)findViewById(R.id.que_ans_answer);
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
		// Assumes the intent carries extras; a missing key leaves its text empty.
		String questionString  = bundle.getString("question");
		String answerString  = bundle.getString("answer");
		question.setText(questionString);
		answer.setText(answerString);
	}

	public void queAnsBackBtnOnClick(View view){
		// Calls the superclass back handling directly rather than any override.
		super.onBackPressed();
	}

}

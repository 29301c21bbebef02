/*
 * Menu screen whose click handlers each open one activity (homework, scores, curriculum, absence
 * info, valuation) with a plain Intent carrying no extras. It also has a back handler.
 */
package com.landevik.rudder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.landevik.rudder.R;

public class GradeClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_class);


    }

    /**
     * Public handlers that take a View match the form Android uses for layout onClick attributes,
     * so renaming one breaks any layout that names it.
     */
    public void onHomeworkClick(View view){
        Intent intent = new Intent(this,HomeworkActivity.class);
        startActivity(intent);
    }
    public void onScoreClick(View view){
        Intent intent = new Intent(this,ScoreActivity.class);
        startActivity(intent);
    }
    public void onCurriculumClick(View view){
        Intent intent = new Intent(this,CurriculumActivity.class);
        startActivity(intent);
    }
    public void onLeaveClick(View view){
        Intent intent = new Intent(this,AbsenceInfoActivity.class);
        startActivity(intent);
    }
    /**
     * Same as pressing back. This class does not override onBackPressed, so super resolves to the
     * inherited one.
     */
    public void gradeClassBackBtnOnClick(View view) {
        super.onBackPressed();
    }
    public void onValuationClick(View view){
        Intent intent=new Intent(this,ValuationActivity.class);
        startActivity(intent);
    }

}

package com.norvavik.blepb.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.XMActivity;

/**
 * The fast charging guide, opened from the charging report.
 */
public class ChargeGuideActity extends XMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_guide_enter_activity);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ChargeGuideActity.this.finish();
            }
        });
    }
}

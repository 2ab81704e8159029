package com.norvavik.blepb.activity;

import com.norvavik.blepb.common.XMActivity;

public class MallActivity extends XMActivity {
}

package com.pridanex.play2math.ddshare;

import com.pridanex.ddshare.BaseDDShareActivity;

/**
 * The activity the DingTalk app sends its answers to.
 */
public class DDShareActivity extends BaseDDShareActivity {
}

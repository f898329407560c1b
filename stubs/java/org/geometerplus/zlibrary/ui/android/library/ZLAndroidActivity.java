/*
 * Stand-in for FBReader's ZLAndroidActivity (reader engine, not served): the reading screen's base
 * class, the project's AnalyticsSupportedActivity (title bar, loading dialog).
 */
package org.geometerplus.zlibrary.ui.android.library;

import com.cysanor.common.activity.AnalyticsSupportedActivity;

public abstract class ZLAndroidActivity extends AnalyticsSupportedActivity {
}

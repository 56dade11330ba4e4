/*
 * Plain Activity base that reports each pause and resume to StatsAgent after the framework
 * callback and returns itself from getActivity().
 */
package com.wellelor.lib.activity;

import android.app.Activity;

import support.StatsAgent;

public class UmengActivity extends Activity{

		@Override
		protected void onPause() {
			super.onPause();
			StatsAgent.onPause(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			StatsAgent.onResume(this);
		}
		
		public Activity getActivity(){
			return this;
		}
}

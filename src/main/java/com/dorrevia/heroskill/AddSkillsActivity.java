/*
 * Hosts SkillsFrag and, when the save button is forwarded through onFabClick, uploads the user's
 * skills with SendSkillsaSync. The task shows a progress dialog, reads skills from DBManager and
 * posts them through ServerManager, storing the result in response. onPostExecute then closes the
 * activity on SUCCESS, or passes the response to handleServerErrors from the base class.
 */
package com.dorrevia.heroskill;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorrevia.database.DBManager;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.fragments.SkillsFrag;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MyLog;

public class AddSkillsActivity extends BaseFragmentActivity implements SkillsFrag.onFabClickedListener
{
	private MyLog				oLog;
	private FragmentManager	oFragmentManager;
	private Toolbar			toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myskills);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		oLog = new MyLog(getClass());
		oFragmentManager = getSupportFragmentManager();

		oServerManager = new ServerManager(this);

		// add the fragment only on first creation
		if (savedInstanceState == null)
		{
			// After recreation the fragment manager restores SkillsFrag itself, so adding it again
			// would stack a second copy.
			FragmentTransaction fragmentTransaction = oFragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.right_to_left_enter_slide, R.anim.fadeout);
			fragmentTransaction.add(R.id.MainFrame, new SkillsFrag());
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onFabClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btnMySKillsSave:
				oLog.Log("onButtonClick :: btnMySKillsSave");
				SendSkills();
				break;

			default:
				break;
		}
	}

	private void SendSkills()
	{
		SendSkillsaSync Senddata = new SendSkillsaSync();
		Senddata.start();
	}

	public class SendSkillsaSync extends CustomAsyncTask
	{
		private ServerManager.Response response;

		@Override
		protected void onPreExecute()
		{
			vShowProgressDialog(getString(R.string.MySkills_PreparingData_Msg), false);
			super.onPreExecute();
		}

		@Override
		protected void doInBackground()
		{
			oLog.Log("SendSkillsaSync :: doInBackground :: start");

			try
			{
				// This call resolves to the task's own SendSkills, not to the activity's method of
				// the same name, which would start a new task.
				SendSkills();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Thrown before the server answered: reported as a general error.
				if (response == null)
				{
					response = oServerManager.new Response();
					response.setErrorCode(ServerManager.ErrorCodes.GENERAL_ERROR);
				}
			}
		}

		@Override
		protected void onPostExecute()
		{
			super.onPostExecute();
			vRemoveProgressDialog();

			if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS)
				finish();
			else
				handleServerErrors(response);
		}

		private void SendSkills() throws Exception
		{
			oLog.Log("SendSkillsaSync :: SendSkills :: start");

			// Get mySkills(new skills) from database
			Cursor cursor = new DBManager(AddSkillsActivity.this).QueryMySkills(true);

			if ((cursor != null) && cursor.moveToFirst())
			{
				response = oServerManager.SendUserSkills(cursor);

				// Example: a NETWORK_ERROR reply closes the cursor and throws. The catch finds
				// response already set and keeps NETWORK_ERROR, so the connection-error dialog is
				// shown.
				if (response.getErrorCode() != ServerManager.ErrorCodes.SUCCESS)
				{
					cursor.close();
					oLog.Log("SendSkillsaSync :: SendSkills :: Failed");
					throw new Exception();
				}

				// Close the cursor
				cursor.close();
			}
			else
			{
				// With no rows to send, a fresh SUCCESS response lets onPostExecute finish the
				// activity.
				if (cursor != null)
					cursor.close();
				response = oServerManager.new Response();
				response.setErrorCode(ServerManager.ErrorCodes.SUCCESS);
			}
		}
	}

}

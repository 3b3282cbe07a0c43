/*
 * Shows a five-page intro pager over a cross-fading background and runs a Facebook sign-in that
 * ends in a login call to the app's server. A tap on the login button checks the network, then
 * either reuses a valid access token or asks Facebook for read permissions, and both routes reach
 * validateLogin. While no profile is held, the industry list is fetched on a worker thread and a
 * dialog lets the user pick one; confirming calls getUserData, which reads the Graph "me" fields,
 * builds and stores a UserProfile, then runs LoginUserAsync. LoginBtnclicked blocks repeat taps
 * while a step is running, and the server's answer sends new users to sign-up and others to
 * rating.
 */
package com.dorrevia.heroskill;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorrevia.adapters.IndustriesAdapter;
import com.dorrevia.database.DBManager;
import com.dorrevia.entity.CustomAsyncTask;
import com.dorrevia.entity.Enumerations;
import com.dorrevia.entity.UserProfile;
import com.dorrevia.fragments.LoginPagerFrag;
import com.dorrevia.gcm.GCM;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.DiskManager;
import com.dorrevia.utils.MyLog;
import com.dorrevia.utils.MyUtils;
import com.dorrevia.utils.UserUtils;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CirclePageIndicator;
import com.rey.material.widget.ImageButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements FacebookCallback<LoginResult>, View.OnClickListener
{
	// Variables Declaration
	private volatile UserProfile profile;
	private MyLog oLog;
	private Button login_button;

	// Used In ViewPager
	private ViewPager mPager;
	/**
	 * Must not exceed Backgrounds.length, because onPageSelected uses the page position as an
	 * index into Backgrounds; five pages match five drawables.
	 */
	private int NUM_PAGES = 5;
	private ImageSwitcher imageswitcher;
	private Integer[] Backgrounds = { R.drawable.slider1, R.drawable.slider2, R.drawable.slider3, R.drawable.slider4, R.drawable.slider5 };
	/**
	 * Set while a login step is running; onClick ignores the button while it is true. Cancel,
	 * error, timeout and each server reply set it back to false.
	 */
	private boolean LoginBtnclicked = false;
	private List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int pos)
		{
			// pos runs from 0 to NUM_PAGES - 1, so it indexes Backgrounds directly: page 2 shows
			// slider3.
			imageswitcher.setImageResource(Backgrounds[pos]);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}
	};
	/**
	 * 0 means no industry chosen. The dialog writes the picked id here, and its OK button refuses
	 * to go on while the value is still 0.
	 */
	int IndustryID = 0;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The SDK is initialized only once per process; the callback registration below needs it.
		if (!FacebookSdk.isInitialized())
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		// Sends Facebook login results to this activity's onSuccess, onCancel and onError.
		LoginManager.getInstance().registerCallback(callbackManager, this);
		setContentView(R.layout.activity_login);

		oLog = new MyLog(getClass());
		// Both managers exist before any tap, so getUserIndustry and the industry dialog can use
		// them.
		oDbManager = new DBManager(this);
		oServerManager = new ServerManager(this);
		// Registering Device with GCM
		GCM gcm = new GCM(this);
		gcm.vRegister();

		login_button = (Button) this.findViewById(R.id.login_button);
		login_button.setOnClickListener(this);

		// Used In ViewPager
		imageswitcher = (ImageSwitcher) findViewById(R.id.imageswitcher);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
		PagerAdapter mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		circleIndicator.setOnPageChangeListener(mPageChangeListener);
		circleIndicator.setViewPager(mPager);
		setUpImageSwitcher();
	}

	private class PagerAdapter extends FragmentStatePagerAdapter
	{
		public PagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// The page index travels in the arguments because FragmentStatePagerAdapter may drop
			// pages and create them again through getItem.
			Bundle bundle = new Bundle();
			bundle.putInt("PageNo", position);
			LoginPagerFrag fragment = new LoginPagerFrag();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}

	/**
	 * The factory supplies the switcher's two image views and must be set before setImageResource,
	 * which draws into the next of those views.
	 */
	private void setUpImageSwitcher()
	{
		imageswitcher.setFactory(new ViewSwitcher.ViewFactory()
		{

			@Override
			public View makeView()
			{
				ImageView imageView = new ImageView(LoginActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				return imageView;
			}
		});
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		imageswitcher.setInAnimation(in);
		imageswitcher.setOutAnimation(out);
		imageswitcher.setImageResource(Backgrounds[0]);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.login_button:
			{
				// Ignores taps while a login step is in flight, so only one flow runs at a time.
				if (!LoginBtnclicked)
				{
					oLog.Log("Creating Account");
					// When offline, only a dialog is shown; the flag stays false, so the user can
					// tap again.
					if (!MyUtils.isNetworkConnected(this))
					{
						oLog.Log("Creating Account :: No network");
						ShowDialog(getString(R.string.dialog_ConnectionError_Title), getString(R.string.dialog_ConnectionError_Msg),
								getString(R.string.general_OK));
					}
					else
					{
						AuthFacebookAccount();
					}
				}
				break;
			}
		}
	}

	private void AuthFacebookAccount()
	{
		oLog.Log("AuthFacebookAccount :: Start --- isAccessTokenValid = " + oUserUtils.isAccessTokenValid());
		// Set before either branch, so a second tap during the Facebook dialog or the server call
		// is ignored.
		LoginBtnclicked = true;

		// A valid stored token skips the Facebook dialog; otherwise LoginManager reports back
		// through the registered callbacks.
		if (oUserUtils.isAccessTokenValid())
		{
			validateLogin();
		}
		else
		{
			LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
		}
	}

	@Override
	public void onSuccess(LoginResult result)
	{
		oLog.Log("AuthFacebookAccount :: onSuccess :: Start");
		// The result is not read here; getUserData later takes the token from oUserUtils.
		validateLogin();
	}

	@Override
	public void onCancel()
	{
		oLog.Log("AuthFacebookAccount :: onCancel :: User Canceled");
		// Clearing the flag lets the user tap login again.
		LoginBtnclicked = false;
	}

	@Override
	public void onError(FacebookException error)
	{
		oLog.Log("AuthFacebookAccount :: onError :: FacebookException = " + MyUtils.getExceptionMessage(getClass(), error));
		LoginBtnclicked = false;
		ShowDialog(getString(R.string.dialog_FacebookAuthError_Title), getString(R.string.dialog_FacebookAuthError_Msg), getString(R.string.general_OK));
	}

	private void validateLogin()
	{
		oLog.Log("validateLogin :: Start :: profile = " + profile);
		// A profile built earlier in this activity goes straight to the server login behind a
		// progress dialog.
		if (profile != null)
		{
			vShowProgressDialog(getString(R.string.general_PleaseWait), false);
			LoginUserAsync oUserAsync = new LoginUserAsync();
			oUserAsync.start();
		}
		else
		{
			// No profile yet: let the user pick an industry first
			getUserIndustry();
		}
	}

	/**
	 * Fetches the industry list on a new thread and handles the reply on the UI thread through
	 * mHandler. The flag and the progress dialog are cleared before the branch, so the login
	 * button works again while the picker is open.
	 */
	private void getUserIndustry()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final ServerManager.Response response = oServerManager.getIndustries();

				mHandler.post(new Runnable()
				{
					public void run()
					{
						LoginBtnclicked = false;
						vRemoveProgressDialog();

						switch (response.getErrorCode())
						{
						case SUCCESS:
						{
							// Reset so that the dialog opens with nothing selected and its OK
							// check applies.
							IndustryID = 0;
							MyFragmentDialog fragdialog = new MyFragmentDialog();
							fragdialog.show(getSupportFragmentManager(), "IndustriesDialog");
							break;
						}
						default:
						{
							handleServerErrors(response);
							break;
						}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the Graph "me" request asynchronously while a second thread polls for the result.
	 * Whichever finishes first decides the outcome: the callback sets profile and starts the
	 * server login, or the poller gives up and shows an error.
	 */
	private void getUserData(final int IndustryID)
	{
		LoginBtnclicked = true;
		vShowProgressDialog(getString(R.string.general_PleaseWait), false);

		// Time to wait for the Graph response before showing an error
		final long Timeout = 10 * 1000;
		// If now is t ms, the deadline is t + 10000; polling every 200 ms gives at most about 50
		// checks.
		final long EndTime = System.currentTimeMillis() + Timeout;

		final AccessToken token = oUserUtils.getAccessToken();
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object, GraphResponse response)
			{
				oLog.Log("validateLogin :: onCompleted");
				// Assigning profile here ends the polling loop, which checks only for null.
				profile = new UserProfile();
				try
				{
					profile.setId(object.getString("id"));
					profile.setAccessToken(token.getToken());
					// Email is present only when granted. Otherwise the device email from MyUtils
					// is used, and if that is null a unique placeholder such as
					// "ErrorEmail_<millis>@mail.example" is built from the current time.
					if (object.has("email"))
					{
						profile.setEmailaddress(object.getString("email"));
					}
					else
					{
						String Email = MyUtils.getUserEmail(mContext);
						if (Email == null)
						{
							Email = "ErrorEmail_" + System.currentTimeMillis() + "@mail.example";
						}
						profile.setEmailaddress(Email);
					}
					profile.setFormattedname(object.getString("name"));
					profile.setNetworkType("Facebook");
					// Picture URI sized 220 x 220 pixels, for the id Graph returned (the current
					// Profile may not be loaded yet).
					profile.setPictureurl(ImageRequest.getProfilePictureUri(object.getString("id"), 220, 220).toString());
					profile.setPublicprofileurl(object.getString("link"));
					profile.setIndustryID(IndustryID);
					// Any gender value other than "male" maps to female; a missing "gender" key
					// makes getString throw JSONException, which is caught below.
					profile.setGender(object.getString("gender").equals("male") ? Enumerations.Gender.male : Enumerations.Gender.female);

					DiskManager oDiskManager = new DiskManager(LoginActivity.this);
					// The profile is written to disk before the server login starts.
					oDiskManager.vWriteProfile(profile);

					LoginUserAsync oUserAsync = new LoginUserAsync();
					oUserAsync.start();

				} catch (JSONException e)
				{
					oLog.Log("validateLogin :: JSONException = " + MyUtils.getExceptionMessage(getClass(), e));
				}
			}
		});

		Bundle parameters = new Bundle();
		// Only these fields are requested; email comes only when the user granted it.
		parameters.putString("fields", "id,link,name,gender,email");
		request.setParameters(parameters);
		request.executeAsync();

		// Show an error if the profile did not arrive in time
		new Thread(new Runnable()
		{
			public void run()
			{
				// Stops at the deadline or as soon as profile is set; an interrupt is printed and
				// the loop goes on.
				while (System.currentTimeMillis() < EndTime && profile == null)
				{
					try
					{
						Thread.sleep(200);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				if (profile == null)
				{
					oLog.Log("validateLogin :: TimeOUT");
					LoginBtnclicked = false;
					// This runs on the worker thread, so the dialog work is posted to the UI
					// thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							vRemoveProgressDialog();
							ShowDialog(getString(R.string.dialog_FacebookAuthError_Title), getString(R.string.dialog_FacebookAuthError_Msg),
									getString(R.string.general_OK));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Calls LoginUser with the shared profile in the background, then on completion removes the
	 * progress dialog, clears the flag and routes by the reply. A null response does nothing
	 * further.
	 */
	private class LoginUserAsync extends CustomAsyncTask
	{
		private ServerManager.Response response;

		@Override
		protected void doInBackground()
		{
			oLog.Log("LoginUserAsync :: doInBackground :: Start");
			response = oServerManager.LoginUser(profile);
		}

		@Override
		protected void onPostExecute()
		{
			super.onPostExecute();
			vRemoveProgressDialog();
			LoginBtnclicked = false;

			if (response != null)
			{
				switch (response.getErrorCode())
				{
					case SUCCESS:
					{
						// On SUCCESS the extra data is read as a Boolean that says whether the
						// server saw a new user.
						boolean isNewUser = (Boolean) response.getExtraData();
						oLog.Log("LoginUserAsync :: onPostExecute :: isNewUser = " + isNewUser);
						// New users go through the sign up process first
						if (isNewUser)
						{
							oUserUtils.setUserLogInStatus(UserUtils.UserLoginStatus.Authenticated);
							startActivity(new Intent(LoginActivity.this, SignUpProccessActivity.class));
							// Both branches finish this activity, so Back does not return to the
							// login screen.
							finish();
						}
						else
						{
							oUserUtils.setUserLogInStatus(UserUtils.UserLoginStatus.LoggedIn);
							startActivity(new Intent(LoginActivity.this, RatingActivity.class));
							finish();
						}
						break;
					}
					default:
					{
						handleServerErrors(response);
						break;
					}
				}
			}
		}
	}

	/**
	 * Static, so the fragment manager can make it again when the activity is recreated; it uses
	 * the host's oDbManager and writes the host's IndustryID.
	 */
	public static class MyFragmentDialog extends DialogFragment implements View.OnClickListener
	{
		/**
		 * Kept so that onCreateDialog and its listeners share one dialog instance.
		 */
		Dialog dialog;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			final LoginActivity host = (LoginActivity) getActivity();
			dialog = new Dialog(getActivity(), R.style.SimpleDialogLight);
			// Not cancelable, so only the OK and Cancel actions close it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = (LayoutInflater) host.getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialoglayout = inflater.inflate(R.layout.dialog_selectindustry, null);
			dialog.contentView(dialoglayout);
			dialog.title(getString(R.string.Industries_Dialog_title)).positiveAction(getString(R.string.general_OK)).positiveActionClickListener(this)
					.negativeAction(getString(R.string.general_Cancel)).negativeActionClickListener(this);

			ListView lvIndustries = (ListView) dialoglayout.findViewById(R.id.lvIndustries);
			final EditText etSearchIndustries = (EditText) dialoglayout.findViewById(R.id.etSearchIndustries);
			final ImageButton btnSearchClose = (ImageButton) dialoglayout.findViewById(R.id.btnSearchClose);
			final TextView tvNoSearchResult = (TextView) dialoglayout.findViewById(R.id.tvNoSearchResult);

			// The cursor over the stored industries feeds the list; the adapter also gets
			// oDbManager for its own queries.
			final Cursor c = host.oDbManager.QueryIndustries();
			final IndustriesAdapter adapter = new IndustriesAdapter(host, c, true, host.oDbManager);

			lvIndustries.setAdapter(adapter);
			lvIndustries.requestFocus();
			lvIndustries.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The industry id sits in the tag of the tapped row's tvIndustry view; the
					// adapter is told which id to mark, and the keyboard is hidden.
					host.IndustryID = (Integer) view.findViewById(R.id.tvIndustry).getTag();
					adapter.updateIndustry(host.IndustryID);
					MyUtils.hideSoftKeyboard(host, etSearchIndustries);
				}
			});

			etSearchIndustries.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Each keystroke runs the adapter's filter query and swaps in the new cursor;
					// a null or empty result shows the no-result text.
					Cursor c = adapter.runQueryOnBackgroundThread(s);
					adapter.changeCursor(c);
					if (c != null && c.getCount() > 0)
					{
						tvNoSearchResult.setVisibility(View.GONE);
					}
					else
					{
						tvNoSearchResult.setVisibility(View.VISIBLE);
					}

					// The clear button is shown only while the search box holds text.
					if (s.length() > 0)
					{
						btnSearchClose.setVisibility(View.VISIBLE);
					}
					else
					{
						btnSearchClose.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			btnSearchClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clearing the text triggers onTextChanged with empty text, which reruns the
					// query and hides this button.
					etSearchIndustries.setText("");
				}
			});

			return dialog;
		}

		@Override
		public void onClick(View v)
		{
			LoginActivity host = (LoginActivity) getActivity();
			if (v.getId() == Dialog.ACTION_POSITIVE)
			{
				// OK with no industry picked only shows a toast and keeps the dialog open.
				if (host.IndustryID == 0)
				{
					MyUtils.showToast(host, getString(R.string.Industries_Dialog_NotSelected));
				}
				else
				{
					dismiss();
					// The dialog is dismissed first, then the chosen id is passed on to
					// getUserData.
					host.getUserData(host.IndustryID);
				}
			}
			else if (v.getId() == Dialog.ACTION_NEGATIVE)
			{
				dismiss();
				// Cancel drops any selection, so a later picker starts over from 0.
				host.IndustryID = 0;
				host.getSupportFragmentManager().popBackStack();
			}
		}
	}
}

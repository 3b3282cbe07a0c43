/*
 * Shows a contact's profile: the name as the toolbar title, the photo loaded through Universal
 * Image Loader, and three tabs of ProfileSkillsFrag for Heroes, Zeroes and Reviews. The contact's
 * id, photo URL and name come from the intent extras. On first creation a background task fetches
 * the contact's skills from the server into alProfileSkills, then has the adapter refresh the tab
 * on screen. After a recreation the list is restored from saved state instead of being fetched
 * again. getProfileSkills hands out that list and creates an empty one if none is held.
 */
package com.dorrevia.heroskill;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.dorrevia.adapters.BaseViewPagerAdapter;
import com.dorrevia.entity.ProfileSkill;
import com.dorrevia.fragments.ProfileSkillsFrag;
import com.dorrevia.managers.ServerManager;
import com.dorrevia.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseFragmentActivity {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String ConnectionId;
    private String ConnectionName;
    private String PhotoURl;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private BaseViewPagerAdapter mViewPagerAdapter;
    /**
     * Filled on the task's background thread and saved across recreation as a Serializable.
     */
    private ArrayList<ProfileSkill> alProfileSkills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        //Initialize ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        options = MyUtils.getDefaultOptions();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        // The pager and tabs are set up before the extras are read; the tab titles come from
        // string resources.
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The caller must pass "Id", "PhotoUrl" and "Name"; without extras, getExtras() returns
        // null and this line throws.
        ConnectionId = getIntent().getExtras().getString("Id");
        PhotoURl = getIntent().getExtras().getString("PhotoUrl");
        ConnectionName = getIntent().getExtras().getString("Name");

        LoadControls();
        // Created before the task starts, because the task appends to this list.
        alProfileSkills = new ArrayList<>();

        if (savedInstanceState == null) {
            getContactSkillsAsync details = new getContactSkillsAsync();
            details.execute(ConnectionId);
        } else {
            // Replaces the empty list created above. A missing key gives null here, which
            // getProfileSkills later turns into an empty list.
            alProfileSkills = (ArrayList<ProfileSkill>) savedInstanceState.getSerializable("alProfileSkills");
        }

    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new BaseViewPagerAdapter(getSupportFragmentManager());
        // The order Heroes, Zeroes, Reviews fixes tab positions 0 to 2, which UpdateFragment
        // receives through getCurrentItem.
        mViewPagerAdapter.addFrag(new ProfileSkillsFrag(ProfileSkillsFrag.ProfileSkillsType.Heroes), getString(R.string.general_Heroes));
        mViewPagerAdapter.addFrag(new ProfileSkillsFrag(ProfileSkillsFrag.ProfileSkillsType.Zeroes), getString(R.string.general_Zeroes));
        mViewPagerAdapter.addFrag(new ProfileSkillsFrag(ProfileSkillsFrag.ProfileSkillsType.Reviews), getString(R.string.general_Reviews));
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.addOnPageChangeListener(mViewPagerAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the fetched list so that a recreation does not refetch it; its ProfileSkill
        // elements must be Serializable for the bundle to be written.
        outState.putSerializable("alProfileSkills", alProfileSkills);
    }

    private void LoadControls() {
        getSupportActionBar().setTitle(ConnectionName);
        ImageView contact_image = (ImageView) findViewById(R.id.ivConnection);
        imageLoader.displayImage(PhotoURl, contact_image, options);
    }

    public ArrayList<ProfileSkill> getProfileSkills() {
        if (alProfileSkills == null) {
            alProfileSkills = new ArrayList<>();
        }
        return alProfileSkills;
    }

    /**
     * Makes one server request for the given id. On SUCCESS the extra data is a JSONObject whose
     * "skills" array entries supply id, name, herosCount and zerosCount for each ProfileSkill,
     * appended in array order; a two-entry array adds two skills. A JSONException stops the loop
     * but keeps the skills already added.
     */
    class getContactSkillsAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String id = params[0];
            ServerManager oServerManager = new ServerManager(ProfileActivity.this);
            ServerManager.Response response = oServerManager.getProfileSkillsRequest(id);

            if (response.getErrorCode() == ServerManager.ErrorCodes.SUCCESS) {
                JSONObject extraData = (JSONObject) response.getExtraData();
                try {
                    JSONArray skills = extraData.getJSONArray("skills");
                    for (int i=0; i < skills.length() ; i++) {
                        ProfileSkill profileSkill = new ProfileSkill()
                                .setServerID(skills.getJSONObject(i).getLong("id"))
                                .setSkillName(skills.getJSONObject(i).getString("name"))
                                .setHeroRatingCount(skills.getJSONObject(i).getInt("herosCount"))
                                .setZeroRatingCount(skills.getJSONObject(i).getInt("zerosCount"));
                        alProfileSkills.add(profileSkill);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Runs on the background thread, so onPostExecute still refreshes the tab
                // afterwards.
                handleServerErrors(response);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the tab on screen is refreshed.
            mViewPagerAdapter.UpdateFragment(viewPager.getCurrentItem());
        }
    }
}

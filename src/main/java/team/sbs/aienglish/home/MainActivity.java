/*
 * Builds the main screen: a drawer, a text-to-speech engine, and four pages in a view pager whose
 * tab host follows it both ways. onCreate publishes itself, the engine, the tab host and the pager
 * through Utils so other screens can reach them. It then puts the drawer's fragment in place and
 * shows the stored nick and avatar. open and close drive the drawer for callers holding this
 * activity as an OnListener.
 */
package team.sbs.aienglish.home;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import java.util.Locale;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.fragment.Books_Fragment;
import team.sbs.aienglish.fragment.ChatWithAPartner;
import team.sbs.aienglish.fragment.Conversation_Fragment_AI_Robot;
import team.sbs.aienglish.fragment.ExpandableListViewNavigationDrawer;
import team.sbs.aienglish.fragment.IPA_Fragment;
import team.sbs.aienglish.listener.OnChangeInfo;
import team.sbs.aienglish.listener.OnListener;

/**
 * The main screen: a drawer beside a tab host whose tabs move with a view pager. Pages: the AI
 * robot, the partner chat, the books and the IPA.
 */
public class MainActivity extends AppCompatActivity implements OnListener, OnChangeInfo {
    private static final String[] TABS = {"AI robot", "Partner", "Books", "IPA"};

    private DrawerLayout drawerLayout;
    private ImageView img_avatar;
    private Custom_TextView tv_nick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        img_avatar = findViewById(R.id.img_avatar);
        tv_nick = findViewById(R.id.tv_nick);
        // Lets other code refresh this header by calling changeInfo after the user's details
        // change.
        Utils.onChangeInfo = this;

        Utils.textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Utils.result keeps setLanguage's result, which tells whether US English is
                // available; it stays unset if the engine fails to start.
                if (status == TextToSpeech.SUCCESS)
                    Utils.result = Utils.textToSpeech.setLanguage(Locale.US);
            }
        });

        final TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        for (String tab : TABS) {
            // Tab content is an empty View because the pager shows the pages; the tab host only
            // supplies the indicators.
            tabHost.addTab(tabHost.newTabSpec(tab).setIndicator(tab).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            }));
        }
        final ViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of three beside the current page keeps all four pages alive, so their fragments
        // and listeners are not destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(TABS.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position order must match TABS; the default branch serves position 3, the IPA
                // page.
                switch (position) {
                    case 0:
                        return new Conversation_Fragment_AI_Robot();
                    case 1:
                        return new ChatWithAPartner();
                    case 2:
                        return new Books_Fragment();
                    default:
                        return new IPA_Fragment();
                }
            }

            @Override
            public int getCount() {
                return TABS.length;
            }
        });
        // Tabs and pages share indexes, so each listener copies the other's index to keep them in
        // step.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                viewPager.setCurrentItem(tabHost.getCurrentTab());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);
            }
        });
        Utils.tabHost = tabHost;
        Utils.viewPager = viewPager;

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_drawer, new ExpandableListViewNavigationDrawer()).commit();
        // Runs once here with the views found above; Utils.username and Utils.uri_image must
        // already hold values.
        changeInfo();
    }

    @Override
    public void open() {
        // GravityCompat.START opens the drawer on the start side, the left in left-to-right
        // layouts.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void close() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the saved nick and avatar ("user3.png" is the drawable user3) above the drawer.
     */
    @Override
    public void changeInfo() {
        tv_nick.setText(Utils.username);
        img_avatar.setImageResource(getResources().getIdentifier(Utils.uri_image.split("\\.")[0], "drawable", getPackageName()));
    }

    @Override
    protected void onDestroy() {
        // Frees the speech engine made in onCreate.
        Utils.textToSpeech.shutdown();
        super.onDestroy();
    }
}

/*
 * Shows a help screen: a title bar above a list whose first row is the app's version text and
 * whose other rows open FAQs, legal and privacy web pages, messaging and the request list.
 * onCreate builds the layout, wires the title bar, reads an optional serialized notice list from
 * the launching intent and then fills the list. initListView records each row's position in an
 * index field as it adds the row. The shared click listener maps a tapped position back to an
 * action by comparing it against those fields. Index fields for rows that are never added stay at
 * -1, which no list position can equal.
 */
package com.valsaro.callertunes.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsaro.callertunes.BuildConfig;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.store.IPagedNoticeList;
import com.valsaro.callertunes.domain.model.notice.INotice;
import com.valsaro.callertunes.domain.model.notice.INoticeList;
import com.valsaro.callertunes.domain.model.notice.impl.NoticeList;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Help Activity.
 * 
 * Lists the version info, FAQs, legal and privacy links and the contact options.
 * Sends tracking data when opened.
 */
public class HelpActivity extends BaseFragmentActivity {
    
    /**
     * Intent extra key holding the notice list as a JSON string, which readNoticeListFromIntent
     * parses.
     */
    private final static String PARAM_NOTICE = "notices";

    private static final boolean mIsNoticeAndEventEnabled = false;
    
    /**
     * Row styles: each one selects which sub-layout of the row getView makes visible, and any
     * other value falls back to the small style.
     */
    private static final int STYLE_ITEM_TEXT_IMAGE	= 1;
    private static final int STYLE_ITEM_TEXT		= 0;
    private static final int STYLE_ITEM_TEXT_SMALL	= 2;
    
    /**
     * Positions of rows in the list, set by initListView as each row is added; -1 means the row is
     * absent and matches no click position. mNoticeCount is how many notice rows follow
     * mIdxNotice.
     */
    private int mIdxNotice = -1;
    private int mNoticeCount = 0;
    private int mIdxEvent = -1;
    private int mIdxFAQ = -1;
    private int mIdxCustomerCare = -1;
    private int mIdxTermsAndCondition = -1;
    private int mIdxPrivacyPolicy = -1;
    private int mIdxPrivacyCenter = -1;
    private int mIdxDoNotSell = -1;
    private int mIdxApptentive = -1;
    private int mIdxTicket = -1;
    
    /**
     * Set by readNoticeListFromIntent and read by the click handler when a notice row is tapped.
     */
    private INoticeList mNotices;
    private HelpListAdapter mHelpListAdapter;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish activity if listen app not initialized
        finishIfListenAppNotInitialized();
        
        // Views must be inflated before initTitleBar and initListView look them up by id, and the
        // notice list must be read before the list's click handler can use it.
        initContentView();
        initTitleBar();
        readNoticeListFromIntent();
        initListView();
        // Analytics Tracking Data.
        GAUtils.sendEventToGA(this, "General", "Help", "Access", null, null);
    }
    
    /**
     * Builds the rows in display order, so the positions are 0 version, 1 FAQ, 2 terms, 3 privacy
     * policy, 4 privacy center, 5 do-not-sell, 6 contact and 7 ticket. Any exception while
     * building is only printed and leaves the ListView without an adapter.
     */
    private void initListView() {
    	try {
    		ArrayList<HelpListItem> helpList = new ArrayList<>();

    			// The version row gets no index field, so tapping it matches no branch and does
    			// nothing.
    			helpList.add(new HelpListItem(STYLE_ITEM_TEXT, getListenVersionInfo(), false));
    			helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_faqs_title), false));
    			// size() - 1 is the position of the row just added, e.g. 1 here, since the version
    			// row sits at 0.
    			mIdxFAQ = helpList.size() - 1;


    			helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_terms_and_conditions_title), false));
    			mIdxTermsAndCondition = helpList.size() - 1;

				helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_privacy_policy_title), false));
				mIdxPrivacyPolicy = helpList.size() - 1;

    			helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_privacy_center_title), false));
    			mIdxPrivacyCenter = helpList.size() - 1;

				helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_do_not_sell_title), false));
				mIdxDoNotSell = helpList.size() - 1;

				helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_contect_us_title), false));
				mIdxApptentive = helpList.size() - 1;

    			helpList.add(new HelpListItem(STYLE_ITEM_TEXT_IMAGE, getString(R.string.help_ticket_title), false));
				mIdxTicket = helpList.size() - 1;
    		
    		mHelpListAdapter = new HelpListAdapter(this, helpList);
    		ListView listView = findViewById(R.id.lvHelp);
    		listView.setAdapter(mHelpListAdapter);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			        // Each branch either sets intent for the startActivity step at the end or
    			        // handles the tap itself and returns.
    			        Intent intent = null;
    			        if (position == mIdxNotice) {
							intent = new Intent(HelpActivity.this, NoticeActivity.class);
    			        } else if (position >= mIdxNotice && position < mIdxNotice + mNoticeCount) {
							INotice notice = mNotices.getNotice(position - 2);
							if (notice != null) {
								NoticeDetailActivity.showNotice(HelpActivity.this, notice);
							}
    			        } else if (position == mIdxEvent) {
    			            intent = new Intent(HelpActivity.this, EventsActivity.class);
    			        } else if (position == mIdxFAQ) {
    			        	intent = new Intent(HelpActivity.this, FAQsActivity.class);				
    			        } else if (position == mIdxTermsAndCondition) {
    					// Web pages open through an ACTION_VIEW intent, so whichever installed app
    					// handles the link shows them.
    					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/responsibility/legal/terms-and-conditions"));
					} else if (position == mIdxPrivacyPolicy) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/responsibility/privacy/privacy-policy"));
					} else if (position == mIdxPrivacyCenter) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/privacy-center"));
					} else if (position == mIdxDoNotSell) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/dns?brand=Magenta&site=NoSell_App&origin_url=com.valsaro.callertunes"));
					} else if (position == mIdxApptentive) {
						// Contact and ticket rows open their screens through UiUtils and send an
						// analytics event. A failure is printed and the tap is otherwise ignored,
						// and both branches return so the startActivity step below is skipped.
						try {
							UiUtils.openMessaging(HelpActivity.this);
							// Analytics Tracking Data.
							GAUtils.sendEventToGA(HelpActivity.this, "General","Help","ContactUsAccess", null,null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else if (position == mIdxTicket) {
						try {
							UiUtils.openRequestList(HelpActivity.this);
							// Analytics Tracking Data.
							GAUtils.sendEventToGA(HelpActivity.this, "General","Help","ContactUsAccess", null,null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else if (position == mIdxCustomerCare) {
    			            intent = new Intent(HelpActivity.this, CustomerCareActivity.class);
    			        }
						// Taps that match no branch leave intent null and start nothing.
						if (intent != null)
							startActivity(intent);
    			}
    		});
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1111 triggers anything: the request list is opened
		// again and a success toast is shown; all other results are ignored.
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			UiUtils.openRequestList(this);
			Toast.makeText(this, getString(R.string.contact_us_success_toast), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses the notices extra into a temporary JSON storage and reads an INoticeList from it
	 * through the app serializer. Any exception is printed, and if no list results an empty
	 * NoticeList is used, so later code sees a list rather than null.
	 */
	private void readNoticeListFromIntent() {
    	final Intent intent = getIntent();
    	
    	// Without an intent the method returns early and mNotices stays null.
    	if (null == intent) {
    		return;
    	}

    	try {
			final IndexedStorageJSON tempStorage = IndexedStorageJSON.createFromString(intent.getStringExtra(PARAM_NOTICE));
     		mNotices = ListenApp.instance().serializer().readNoticeList(tempStorage);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	if (mNotices == null) {
    			mNotices = new NoticeList();
    	}
    }
    
    /**
     * Builds the version row text as label, the android string and the short version name,
     * followed by version code and build date in parentheses. For example, versionName 4.2.1 with
     * versionCode 421 ends in 4.2 (421:<date>). On any exception the row text is empty.
     */
    private String getListenVersionInfo() {
    	String strVersionInfo = "";
	    try {
	    	PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    		strVersionInfo = String.format("%s %s %s (%d:%s)",
    				(String)(getPackageManager().getApplicationLabel(pInfo.applicationInfo)),
    				getString(R.string.android), getVersionName(), pInfo.versionCode, getBuildDate());
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
    	return strVersionInfo;
    }
    
    private String getVersionName() {
    	String strVersion = "";
	    try {
	    	PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
    		// Keeps only the first three characters, e.g. 4.2.1 gives 4.2. A shorter or null
    		// versionName throws, which is caught and yields an empty string.
    		strVersion = pInfo.versionName.substring(0, 3);
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    return strVersion;
    }
    
    private String getBuildDate() {
    	String strBuildDate = "";
	    try {
	    	Date buildDate = BuildConfig.BUILD_TIME;
    		// Formats BuildConfig.BUILD_TIME with the pattern yyyy.MM.dd in the default locale and
    		// time zone; any failure leaves the empty string.
    		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
    		strBuildDate = format.format(buildDate);
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    return strBuildDate;
    }
    
    private void initContentView() {
        // The outer layout is inflated without a parent. Passing it as root to the next two
        // inflate calls attaches the title bar and then the help content to it, in that order.
        ViewGroup viewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_default_view, null);
        getLayoutInflater().inflate(R.layout.layout_title_bar_default, viewGroup);
        getLayoutInflater().inflate(R.layout.activity_help, viewGroup);
        setContentView(viewGroup);
    }

    private void initTitleBar() {
        TextView tvTitle = findViewById(R.id.tv_title_bar_title);
        tvTitle.setText(getString(R.string.help_title));
        
        Button btnBack = findViewById(R.id.btn_title_bar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
				onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super begins finishing, pairing translation_none for the screen underneath
        // with the left-to-right translation for this one.
        overridePendingTransition(R.anim.translation_none, 
        		R.anim.translation_from_left_to_right);
    }
    
    /**
     * Starts the help screen with a plain intent that carries no notices extra.
     */
    public static void viewHelp(final Context context, Runnable runnable) {
		showHelpActivity(context, null);
    }
    
    private static void showHelpActivity(final Context context, final IPagedNoticeList list) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    
	/**
	 * Data for one row: its style constant, its title text, and whether the new icon may show.
	 */
	class HelpListItem {
		
		/** list item type. */
		public int mItemType;
		/** title. */
	    public String mTitle = "";
		/** is new flag. */
	    public boolean mIsNew = false;
	    
	    public HelpListItem (int type, String title, boolean isNew) {
	    	mItemType 	= type;
	    	mTitle 		= title;
	    	mIsNew		= isNew;
	    }
	}
	
	/**
	 * Adapter over a fixed list of rows; a null list is replaced by an empty one.
	 */
	class HelpListAdapter extends BaseAdapter {
		final int 				mLayout = R.layout.layout_help_list_item;
		LayoutInflater	        mInflater;
		ArrayList<HelpListItem> mHelpList;
		Context 				mCtx;

		public HelpListAdapter(Context context, ArrayList<HelpListItem> helpList) {
			mCtx = context;
			mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHelpList = helpList;
			if (mHelpList == null) {
				mHelpList = new ArrayList<>();
			}
		}

		@Override
		public int getCount() {
			return mHelpList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHelpList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call rather than reusing convertView. The row
			// layout holds all three style sub-layouts, and only the chosen one is made visible.
			View view = mInflater.inflate(R.layout.layout_help_list_item, parent, false);
			HelpListItem item = mHelpList.get(position);
			if (item != null) {
				ViewGroup itemStyleLayout = null;
				if (item.mItemType == STYLE_ITEM_TEXT) {
					itemStyleLayout = view.findViewById(R.id.itemStyleText);
				} else if (item.mItemType == STYLE_ITEM_TEXT_IMAGE) {
					itemStyleLayout = view.findViewById(R.id.itemStyleTextImage);
				} else if (item.mItemType == STYLE_ITEM_TEXT_SMALL) {
					itemStyleLayout = view.findViewById(R.id.itemStyleTextSmall);
				} else {
					itemStyleLayout = view.findViewById(R.id.itemStyleTextSmall);
				}
				itemStyleLayout.setVisibility(View.VISIBLE);
				
				TextView tvTitle = itemStyleLayout.findViewById(R.id.tvTitle);
				tvTitle.setText(String.valueOf(item.mTitle));
				ImageView ivIconNew = itemStyleLayout.findViewById(R.id.ivIconNew);
				// The new icon shows only for small-style rows flagged new. Every row built in
				// initListView passes false, so the icon stays hidden.
				if (ivIconNew != null) {
					if (item.mItemType == STYLE_ITEM_TEXT_SMALL) {
						if (item.mIsNew) {
							ivIconNew.setVisibility(View.VISIBLE);
						} else {
							ivIconNew.setVisibility(View.GONE);
						}
					} else {
						ivIconNew.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

	}
}

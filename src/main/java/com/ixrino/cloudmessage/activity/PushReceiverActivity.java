/*
 * Routes a tapped push notification to the right screen, based on which extra the launching Intent
 * carries, and then closes itself. When no member id is stored it closes without opening anything.
 * A "thread" extra fills chat-session extras from PushData, and a "live_stream" extra opens the
 * live-stream dashboard for that member and stream type. Any other payload opens the message list
 * with the current folder set to Inbox.
 */
package com.ixrino.cloudmessage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrino.cloudmessage.db.DBAdapter;
import com.ixrino.cloudmessage.model.FolderInfo;
import com.ixrino.cloudmessage.utils.Utility;
import com.bridalio.constants.LSBundleConstants;
import com.bridalio.model.push.PushReceiverDTO;
import com.bridalio.view.activity.LSDashboardActivity;
import com.tallenia.activity.ChatSessionActivity;
import com.tallenia.enums.IntentKeys;
import com.tallenia.model.PushData;

import java.util.Objects;

public class PushReceiverActivity extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushData pushData;
        PushReceiverDTO pushReceiverDTO;
        
        // An empty member id is treated as not logged in, so no screen is opened.
        if(Utility.getInstance().getMemberId().length() > 0 )
        {
	        Intent intent = new Intent();
	        
	
	          // Both the conversation list and then, after this if/else, the chat session built in
	          // intent are started for a thread push.
	          if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey("thread")) {
		          Intent intent2 = new Intent(this, MyConversationListActivity.class);
		              pushData = (PushData) getIntent().getExtras().get("thread");
		              intent.setClass(this, ChatSessionActivity.class);
		            // These extras are copied from the PushData stored under "thread"; the chat
		            // screen reads them through the IntentKeys values.
		            intent.putExtra(IntentKeys.THREAD_ID.value, pushData.getId());
		            intent.putExtra(IntentKeys.NAME.value, pushData.getName());
		            intent.putExtra(IntentKeys.IS_GROUP_THREAD.value, pushData.getIsGroup());
		            intent.putExtra(IntentKeys.RECIPIENTS_COUNT.value, 0);
		            intent.putExtra(IntentKeys.CREATOR_ID.value, pushData.getAdminId());
		            intent.putExtra(IntentKeys.IS_LIKE_NOTIFICATION.value, pushData.isLikeNotification());
		            intent.putExtra(IntentKeys.CHAT_MESSAGE_ID.value, pushData.getChatMessageId());
		
			          
		            // finish only schedules this activity to close, so the startActivity calls
		            // that follow in the same onCreate still run.
		            finish();
			          startActivity(intent2);
	          } else if (getIntent().getExtras()!= null && getIntent().getExtras().containsKey("live_stream")) {
				  // The live-streaming configuration is set up before the dashboard opens.
				  Utility.initLiveStreamingConfiguration(this);
				  pushReceiverDTO = (PushReceiverDTO) getIntent().getExtras().get("live_stream");
				  intent.setClass(this, LSDashboardActivity.class);
				  intent.putExtra(LSBundleConstants.getLIVE_STREAM_PUSH(), true);
				  // requireNonNull makes a missing "live_stream" payload fail here with a
				  // NullPointerException, before any member id or stream type is read.
				  intent.putExtra(LSBundleConstants.getLIVE_USER_ID(), Objects.requireNonNull(pushReceiverDTO).getMemberId());
				  intent.putExtra(LSBundleConstants.getSTREAM_TYPE(), Objects.requireNonNull(pushReceiverDTO).getStreamType());
				  finish();
			  } else {
		        intent.setClass(this, MyMessages.class);
		
		        DBAdapter dbAdapter = DBAdapter.getInstance(this);
		        // The Inbox is made the current folder before MyMessages opens, and the extra
		        // tells MyMessages it was opened from a push.
		        Utility.getInstance().setCurrentFolder(new FolderInfo(dbAdapter.getFolderId("Inbox"), "Inbox", 0));
	        	
		        intent.putExtra("isFromPushReceiver", true);
		        
		        finish();
		      }
	          startActivity(intent);
        }
        else
        {
	        finish();
        }
    }
}

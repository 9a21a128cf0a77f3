/*
 * Deletes the current member's profile picture on the server. On success it also deletes a local
 * file and resets the profile image view. doInBackground sends a DELETE request to the member's
 * avatars path and counts a JSON response whose success field is true as success; params[0] is the
 * path of the local file to remove. AWS SDK errors and JSON errors become toasts by looking up
 * status strings in PendingMessage tables, and the task then returns false.
 */
package com.ixrino.cloudmessage.async;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.ixrino.cloudmessage.R;
import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.operations.MessagingServerOperation;
import com.ixrino.cloudmessage.operations.ServerOperation;
import com.ixrino.cloudmessage.utils.FunctionalityReader;
import com.ixrino.cloudmessage.utils.Utility;
import com.tallenia.async.BaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RemovePictureTask extends BaseAsyncTask {

	private Context context;

	public RemovePictureTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		initializeAndShowDialog(context,
				context.getString(R.string.wait_title),
				context.getString(R.string.msg_profile_picture_removing), false);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try {

			String url = (String) params[0];

			Boolean sucessFlag = false;
			ServerOperation serverOperation = new MessagingServerOperation();

			String memId = Utility.getInstance().getMemberId();
			String paraString = "";
			// The member id appears twice: once in the path and once as a query parameter whose
			// name is read from FunctionalityReader. For example, member 42 gives
			// avatars/42?<name>=42.
			String reqParams = "avatars/"
					+ memId
					+ "?"
					+ FunctionalityReader.getInstance().getConstantStringValue(
							"USER_ID") + "=" + memId;
			String responseStr = serverOperation.getResponse(paraString,
					reqParams, "DELETE");
			// A null or empty response counts as failure and is not parsed.
			if (responseStr != null && responseStr.length() > 0) {
				JSONObject resObject = new JSONObject(responseStr);
				if (resObject.getBoolean("success")) {
					sucessFlag = true;
					// The local file is removed only after the server confirms the deletion.
					Utility.getInstance().removeFile(url);
				}
			}
			return sucessFlag;
		} catch (AmazonServiceException ase) {
			String errorCode = ase.getErrorCode();
			// A service error is mapped in two steps: first its error code to a pending-message
			// status, then that status to a display string.
			Object errorStatus = PendingMessage.getS3Errors().get(errorCode);
			Object resId = PendingMessage.getObHumanizedStatus().get(
					errorStatus);
			Utility.getInstance().showToast(context, (String) resId);
		} catch (AmazonClientException ace) {
			Object resId = PendingMessage.getObHumanizedStatus().get(
					PendingMessage.PendingMessageStatus.NETWORK_LOST);
			Utility.getInstance().showToast(context, (String) resId);
		} catch (JSONException e) {
			Object resId = PendingMessage.getObHumanizedStatus().get(
					PendingMessage.PendingMessageStatus.ATT_ERROR);
			Utility.getInstance().showToast(context, (String) resId);
		}

		// Reached only after a caught exception, which has already shown a toast. onPostExecute
		// then shows the delete-error toast as well.
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		dismissDialog();

		if (context != null) {
			if ((Boolean) result) {
				// The context must be an Activity whose layout contains the profile_image view.
				ImageView resView = (ImageView) ((Activity) context)
						.findViewById(R.id.profile_image);
				// The placeholder drawable is looked up by name at runtime.
				int resId = context.getResources().getIdentifier(
						"drawable/no_content", "id", context.getPackageName());
				resView.setImageResource(resId);
				Utility.getInstance().showToast(context,
						context.getString(R.string.msg_profile_picture_removed));
			} else {
				Utility.getInstance().showToast(context,
						context.getString(R.string.error_delete_profile_pic));
			}
		}
	}
}

/*
 * Collects a car purchase record (date, model, city, value-added extras, prices and a photo) and
 * submits it in two stages: the photo is posted first, and only when the server answers with an id
 * and URL are the form fields sent as query parameters of a GET request. The title bar's confirm
 * button requires a login: a stored token is checked with the server, and a missing or rejected
 * token clears the login and opens LoginActivity, whose successful return calls upLoad again.
 * Model, city and photo arrive through onActivityResult and are kept in fields that upLoadData
 * reads later. The naked price field is filled by mPriceWatcher from the total minus the
 * value-added amount, and replies arriving off the main thread reach the user through showToast.
 */
package com.raldero.cjx.tab.uploadprice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldero.cjx.R;
import com.raldero.cjx.tab.more.LoginActivity;
import com.raldero.cjx.util.C;
import com.raldero.cjx.util.LoginManager;
import com.lib.activity.BaseActivity;
import com.lib.engine.io.AsyncHttpClient;
import com.lib.engine.io.AsyncHttpResponseHandler;
import com.lib.engine.render.dialog.MChoiceDialogParameters;
import com.lib.engine.render.dialog.MDateDialog;
import com.lib.engine.render.dialog.MMultiChoiceDialog;
import com.lib.engine.render.dialog.MToastDialog;
import com.lib.engine.render.view.MTitleBarView;
import com.lib.engine.render.view.MUploadPictures;
import com.lib.utils.BitmapUtil;
import com.lib.utils.StringUtils;
import com.lib.utils.URLEncoder;
import com.lib.utils.upload.UploadUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上传车价类
 */
public class UploadPriceActivity extends BaseActivity {
	private TextView mDate, mPurModel, mAddValue, mCity;
	private LinearLayout mDate_layout, mPurModel_layout, mAddValue_Layout,
			mUpload_pic_layout, mCityLayout;
	private EditText mNaked, mValueAdded, mTotal;
	private ImageView mUpload_pic;

	private Bitmap bitmap;
	private File file;
	/**
	 * modelId and seriesId come from the model picker, and picId and picUrl only from a reply
	 * accepted by parseUploadBitMap.
	 */
	private String modelId, seriesId, picId, picUrl;
	private MDateDialog mDateDialog;
	/**
	 * These defaults are submitted unless the city picker returns another city.
	 */
	private String CityId = "1";
	private String CityName = "北京";
	private List<String> mAddValeParams;
	/**
	 * Created with the activity, so runnables posted to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();

	}

	private void initData() {
		// initDateDialog creates mDateDialog, which must exist before it is used here.
		initDateDialog();
		mDateDialog.getDatetoListener();
	}

	/**
	 * 初始化界面
	 */
	public void initUI() {
		setContentView(R.layout.activity_upload_price);
		initTitle();
		mUpload_pic_layout = (LinearLayout) findViewById(R.id.upload_pic_layout);
		mUpload_pic_layout.setOnClickListener(getPicListener);
		mUpload_pic = (ImageView) findViewById(R.id.upload_pic);

		mDate_layout = (LinearLayout) findViewById(R.id.upload_purdate_layout);
		mDate_layout.setOnClickListener(dateListener);
		mDate = (TextView) findViewById(R.id.upload_purdate);

		mPurModel_layout = (LinearLayout) findViewById(R.id.upload_purmodel_layout);
		mPurModel_layout.setOnClickListener(mModelListener);
		mPurModel = (TextView) findViewById(R.id.upload_purmodel);

		mNaked = (EditText) findViewById(R.id.upload_nakedcarrice);
		// Users cannot type here; mPriceWatcher writes the value.
		mNaked.setEnabled(false);
		mValueAdded = (EditText) findViewById(R.id.upload_valueadded);
		// Both price fields share one watcher, so an edit to either recomputes the naked price.
		mValueAdded.addTextChangedListener(mPriceWatcher);
		mTotal = (EditText) findViewById(R.id.upload_total_price);
		mTotal.addTextChangedListener(mPriceWatcher);

		mAddValue = (TextView) findViewById(R.id.upload_addvalue);

		mAddValue_Layout = (LinearLayout) findViewById(R.id.upload_addValue_layout);
		mAddValue_Layout.setOnClickListener(getAddValueListener);

		mCityLayout = (LinearLayout) findViewById(R.id.upload_purcity_layout);
		mCityLayout.setOnClickListener(mCityListener);
		mCity = (TextView) findViewById(R.id.upload_purcity);
		mCity.setText(CityName);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		MTitleBarView mTitleBarView = (MTitleBarView) findViewById(R.id.mTitleBar);
		mTitleBarView.initCenterTitle(R.string.main_upload_price_title);
		mTitleBarView.initRightButton(R.string.app_ok, doOk);
	}

	private View.OnClickListener doOk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!LoginManager.getInstance(UploadPriceActivity.this).isLogin()) {
				goToLoginActivity();
			} else {
				checkToken(LoginManager.getInstance(UploadPriceActivity.this)
						.getUserToken(), new CheckTokenListener() {

					@Override
					public void isAvailable(boolean result) {
						if (result) {
							// The upload starts only after the server confirms the token.
							upLoad();
						} else {
							LoginManager.getInstance(UploadPriceActivity.this)
									.exit();
							goToLoginActivity();
						}

					}
				});

			}
		}

	};

	private void upLoad() {
		// file stays null until a gallery pick or a camera shot returns in onActivityResult.
		if (file == null) {
			showToast(getString(R.string.upload_choose_pic));
		} else {
			if (checkLoadDataInfo()) {
				final ProgressDialog pd = new ProgressDialog(
						UploadPriceActivity.this);
				pd.setMessage(getString(R.string.upload_progress));
				pd.show();
				// The image post starts on a worker thread, and the data request is chained into
				// its success callback, so it goes out only after picId and picUrl are set.
				new Thread(new Runnable() {

					@Override
					public void run() {
						uploadBitmap(file, new UpLoadBitmapListener() {

							@Override
							public void isUpLoaded(boolean result) {
								if (result) {
									upLoadData(pd);
								} else {
									pd.cancel();
									showToast(getString(R.string.upload_img_fail));
								}
							}
						});
					}
				}).start();

			}
		}

	}

	private void goToLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, C.REQUEST_CODE_LOGIN);
	}

	View.OnClickListener getPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPop();
		}
	};

	View.OnClickListener dateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDateDialog.show();

		}
	};

	View.OnClickListener mModelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UploadPriceActivity.this,
					BrandActivity.class);
			startActivityForResult(intent, C.REQUEST_CODE_CARMODE);

		}
	};

	/**
	 * 加值选择
	 */
	View.OnClickListener getAddValueListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The option list is built on the first click and reused after that.
			initmAddValueParams();
			MChoiceDialogParameters params = new MChoiceDialogParameters(
					getString(R.string.upload_addedValue), mAddValeParams) {
				@Override
				public boolean onPositiveMultiItems(boolean[] mSelectItems) {
					StringBuffer sb = new StringBuffer();
					// mSelectItems is indexed like mAddValeParams; picking the first and third
					// options gives their two labels, each followed by a space.
					for (int i = 0; i < mAddValeParams.size(); i++) {
						if (mSelectItems[i]) {
							sb.append(mAddValeParams.get(i) + " ");
						}
					}
					// Confirming with nothing selected keeps the previous text.
					if (sb.length() > 0) {
						mAddValue.setText(sb.toString());
					}
					return true;
				}
			};
			// The labels of the two buttons are swapped from the defaults set by
			// MChoiceDialogParameters.
			String temp = params.positiveButtonName;
			params.positiveButtonName = params.negativeButtonName;
			params.negativeButtonName = temp;
			// Seven flags, one per option, all unchecked, so the dialog opens without earlier
			// choices each time.
			params.mCheckedItems = new boolean[7];
			MMultiChoiceDialog mMultiChoiceDialog = new MMultiChoiceDialog(
					UploadPriceActivity.this, params);
			mMultiChoiceDialog.show();
			mMultiChoiceDialog.show();
		}
	};

	View.OnClickListener mCityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UploadPriceActivity.this,
					ProvinceActivity.class);
			startActivityForResult(intent, C.REQUEST_CODE_CITY);

		}
	};

	protected void initmAddValueParams() {
		if (mAddValeParams == null) {
			mAddValeParams = new ArrayList<String>();
			mAddValeParams.add("贴膜");
			mAddValeParams.add("脚垫");
			mAddValeParams.add("导航");
			mAddValeParams.add("真皮座椅");
			mAddValeParams.add("封釉");
			mAddValeParams.add("镀膜");
			mAddValeParams.add("灭火器");
		}

	}

	private final MUploadPictures.ActionListener mActionListener = new MUploadPictures.ActionListener() {

		@Override
		public void doShoop() {
			// BitmapUtil is given the activity for both of its parameters.
			BitmapUtil.doTakePhoto(UploadPriceActivity.this,
					UploadPriceActivity.this);
		}

		@Override
		public void doAlbum() {
			BitmapUtil.doPickPhotoFromGallery(UploadPriceActivity.this);
		}
	};
	private final AsyncHttpClient client = new AsyncHttpClient();

	protected void upLoadData(final ProgressDialog pd) {
		// Only the extras text goes through URLEncoder; the other values are appended as they are.
		String url = "https://api.tool.autoprice.example/mobile/upLoadCarPriceInfo.do?purCity="
				+ CityId + "&purCityName=" + CityName;
		// A date shown as YYYY-MM-DD is sent as YYYYMMDD.
		url += "&purDate=" + mDate.getText().toString().replace("-", "");
		url += "&purModelId=" + modelId;
		url += "&purSeriesId=" + seriesId;
		url += "&nakedCarPrice=" + mNaked.getText().toString();
		url += "&valueAddedTax=" + mValueAdded.getText().toString();
		url += "&totalPrice=" + mTotal.getText().toString();
		if (!StringUtils.isNull(mAddValue.getText().toString())) {
			url += "&addValue="
					+ URLEncoder.urlEncoder(mAddValue.getText().toString());
		}
		url += "&picId=" + picId;
		url += "&picUrl=" + picUrl;
		url = StringUtils.replaceBlank(url + "&userToken="
				+ LoginManager.getInstance(this).getUserToken());

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				pd.cancel();
				String msg;
				// Success depends on an exact match with the server's reply text; any other reply
				// shows the failure message.
				if (content.equals("保存成功")) {
					msg = "上传发票信息完成";
				} else {
					msg = "上传发票信息失败";
				}
				showToast(msg);
			}

			@Override
			public void onFailure(Throwable error) {
				showToast(getString(R.string.net_request_error));
				pd.cancel();
			}
		});

	}

	/**
	 * Posting through mHandler lets worker threads and network callbacks call this method.
	 */
	protected void showToast(final String msg) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				MToastDialog.showMsg(UploadPriceActivity.this, msg);
			}
		});
	}

	/**
	 * Checks stop at the first failure, and each failure shows its own toast. A value-added amount
	 * or total starting with "0", such as "0.5", is rejected, and so is a naked price of exactly
	 * 1000.
	 */
	protected boolean checkLoadDataInfo() {
		boolean valid = false;
		if (StringUtils.isNull(modelId)) {
			showToast("请选择车型");
		} else {
			if (StringUtils.isNull(mNaked.getText().toString())
					|| StringUtils.isNull(mValueAdded.getText().toString())) {
				showToast("请正确填写车价");
			} else {
				if (mValueAdded.getText().toString().startsWith("0")
						|| mTotal.getText().toString().startsWith("0")) {
					showToast("请正确填写车价");
				} else {
					// The naked price must be above 1000 and the value-added amount must be
					// positive.
					if (Double.parseDouble(mNaked.getText().toString()) <= 1000
							|| Double.parseDouble(mValueAdded.getText()
									.toString()) <= 0) {
						showToast("请正确填写车价");
					} else {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	private void showPop() {
		MUploadPictures uploadPictures = new MUploadPictures(this);
		uploadPictures.setActionListener(mActionListener);
		// The picture menu is anchored to the root layout view.
		uploadPictures.showPop(findViewById(R.id.upload_price));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without RESULT_OK is ignored, so cancelling the login does not start an upload.
		if (resultCode == RESULT_OK) {
			Uri photo_uri;
			switch (requestCode) {
			case C.REQUEST_CODE_CITY:// 城市选择
			{
				// A result with no Intent or missing extras is caught here, and the current city
				// stays in place.
				try {
					CityId = data.getStringExtra("cityId");
					CityName = data.getStringExtra("cityName");
					mCity.setText(CityName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			// The file is what gets posted; the thumbnail is only the on-screen preview.
			case BitmapUtil.PHOTO_PICKED_WITH_DATA:
				try {
					photo_uri = data.getData();
					file = BitmapUtil.Uri2File(photo_uri, this);
					bitmap = BitmapUtil.getThumbnail(photo_uri, this);
					mUpload_pic.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case BitmapUtil.CAMERA_WITH_DATA:
				try {
					// The camera result is read from the temp file, not from the returned Intent.
					file = BitmapUtil.getTempFileFromCamera(this);
					bitmap = BitmapUtil.getThumbnail(file, this);
					mUpload_pic.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case C.REQUEST_CODE_LOGIN:
				try {
					// After a successful login, the submission that triggered it runs again.
					upLoad();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case C.REQUEST_CODE_CARMODE:
				try {
					modelId = data.getStringExtra("modelId");
					seriesId = data.getStringExtra("seriesId");

					// The label is the series name followed directly by the model name, with no
					// separator.
					mPurModel.setText(data.getStringExtra("seriesName")
							+ data.getStringExtra("modelName"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	public interface UpLoadBitmapListener {
		public void isUpLoaded(boolean result);
	}

	/**
	 * The image is posted together with the user's token. The listener gets true only when
	 * parseUploadBitMap accepts the reply, and false on any network failure.
	 */
	private void uploadBitmap(File file, final UpLoadBitmapListener listener) {
		String url = "https://api.tool.autoprice.example/mobile/getUploadFile.do?userToken="
				+ LoginManager.getInstance(this).getUserToken();
		UploadUtils.postImg(url, file, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String content) {
				if (parseUploadBitMap(content) && listener != null) {
					listener.isUpLoaded(true);
				} else if (listener != null) {
					listener.isUpLoaded(false);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.isUpLoaded(false);
				}
			}
		});
	}

	protected boolean parseUploadBitMap(String content) {
		// An accepted reply has the form "id|url", so "12|path" sets picId to "12" and picUrl to
		// "path"; an empty reply, "no", or a reply without '|' gives false.
		boolean result = true;
		if (StringUtils.isNull(content) || "no".equals(content)
				|| !content.contains("|")) {
			result = false;
		} else {
			String[] parts = content.split("\\|");
			picId = parts[0];
			picUrl = parts[1];

		}
		return result;
	}

	private void checkToken(String token, final CheckTokenListener listener) {
		// An empty token is rejected locally, with no request sent.
		if (StringUtils.isNull(token)) {
			listener.isAvailable(false);
		} else {
			String url = "https://api.tool.autoprice.example/mobile/checkCookieToken.do?userToken=" + token;

			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// Only the exact reply "yes" counts as a valid token.
					if (content.equals("yes")) {
						listener.isAvailable(true);
					} else {
						listener.isAvailable(false);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					listener.isAvailable(false);
				}
			});
		}
	}

	public interface CheckTokenListener {
		public void isAvailable(boolean result);
	}

	private void initDateDialog() {
		if (mDateDialog == null) {
			mDateDialog = new MDateDialog(this,
					new MDateDialog.TimeCallback() {

						@Override
						public void getBack(int Year, int Month, int Day) {
							Calendar c = Calendar.getInstance();
							int tempYear = c.get(Calendar.YEAR);
							// A year 20 or more before the current year is rejected (19 years back
							// is accepted), and future years pass this check.
							if (tempYear - Year >= 20) {
								MToastDialog.showMsg(UploadPriceActivity.this,
										"请选择正确日期");
							} else {
								String mMonth;
								// Month and day are zero-padded to two digits, so 3 becomes "03"
								// and 15 stays "15".
								if (Month < 10) {
									mMonth = "0" + Month;
								} else {
									mMonth = String.valueOf(Month);
								}
								String mDay;
								if (Day < 10) {
									mDay = "0" + Day;
								} else {
									mDay = String.valueOf(Day);
								}
								mDate.setText(String.valueOf(Year) + "-" + mMonth
										+ "-" + mDay);
							}
						}
					});
		}
	}

	/*
	 * 根据增值税和总价计算裸车价
	 */
	TextWatcher mPriceWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields are read whichever one changed, so the result does not depend on which
			// edit fired.
			String tempValueAdded = mValueAdded.getText().toString();
			String tempTotal = mTotal.getText().toString();
			// When both fields are empty, the naked price is left as it was.
			if (StringUtils.isNull(tempValueAdded)
					&& StringUtils.isNull(tempTotal)) {

			} else {
				try {
					if (!StringUtils.isNull(tempValueAdded)
							&& StringUtils.isNull(tempTotal)) {
						// Without the total there is no naked price.
						mNaked.setText("");
					} else if (StringUtils.isNull(tempValueAdded)
							&& !StringUtils.isNull(tempTotal)) {
						// With only a total, the naked price is the total as a double, so "200000"
						// shows "200000.0".
						mNaked.setText(String.valueOf(Double
								.parseDouble(tempTotal)));
					} else {
						// The pattern gives one decimal place and a trailing space; a total of
						// 200000 with a value-added amount of 30000 shows "170000.0 ".
						DecimalFormat df = new DecimalFormat("###############0.0 ");
						String temp = df.format((Double.parseDouble(tempTotal) - Double
								.parseDouble(tempValueAdded)));
						mNaked.setText(temp);
					}
				} catch (NumberFormatException e) {
					// A lone decimal point is not a number yet.
					mNaked.setText("");
				}
			}
		}
	};

}

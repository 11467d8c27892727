/*
 * Uploads local images as a multipart POST and submits user forms: topic posts, feedback, order
 * comments and offline payments. Each runs as a background task and reports to a
 * PropertyChangeListener through named events. The image upload wraps the multipart entity so
 * every byte written is counted and turned into percentage events, then sends "Pro_Up_Load_Image"
 * with the ids and urls the server assigned. The form calls use AsyncTaskEx: handleTask posts
 * name/value pairs, most of them with the current user's id and token, and onPostExecute maps
 * status 1 to a success event and other codes to handleOtherStatus. A reply that fails to parse
 * fires "Pro_Error".
 */
package com.selvirel.carmayor.service;

import android.os.AsyncTask;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.model.User;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/********************************************************************************************
 *
 * 上传照片功能 
 *
 ********************************************************************************************/
public class UpLoadService extends BaseService {

    long mTotalSize = 0;
    String mType = "";

    /**
     * 上传特定一张图片
     * 
     * @param listener
     *            上传后进入的回调
     * @param url
     *            图片本地路径
     * @param imgType
     *            图片类型
     * @param path
     *            上传目录参数
     */
    public void asyncUpLoadImage(final PropertyChangeListener listener, String url, String imgType,String path)
    {
        // Wraps the single image in a one-element list so both overloads share the same upload
        // path and result event.
        List<ImageModel> imageList = new ArrayList<ImageModel>();
        ImageModel img = new ImageModel(url, imgType);
        imageList.add(img);
        asyncUpLoadImage(listener, imageList,path);

    }

    /**
     * 上传图片
     * 
     * @param listener
     *            上传完成后进行该回调
     * @param imageList
     *            需要上传的图片
     * @param path
     *            上传目录参数
     */
    public void asyncUpLoadImage(final PropertyChangeListener listener, final List<ImageModel> imageList,final String path)
    {
        new AsyncTask<Void, Integer, String>() {

            // Progress state lives in each task instance. mUploadLength counts bytes passed to the
            // wrapping stream, mTotalSize holds the entity length read before the request runs,
            // and mType is copied onto every returned model.
            int mUploadLength = 0;
            long mTotalSize = 0;
            String mType = "";

            protected String doInBackground(Void... params)
            {
                String result = null;
                try
                {
                    // 改写MultipartEntity的writeTo函数以统计上传进度
                    MultipartEntity mpEntity = new MultipartEntity() {
                        
                        // The HTTP client calls writeTo while sending the request. Routing the
                        // output through a counting stream lets the parts be written unchanged
                        // while their bytes are measured.
                        public void writeTo(final OutputStream outstream) throws IOException
                        {
                            // count and buf are BufferedOutputStream's own protected fields, so
                            // the overrides can see how full the buffer is before delegating.
                            OutputStream os = new BufferedOutputStream(outstream) {
                                
                                public synchronized void write(byte[] buffer, int offset, int length)
                                        throws IOException
                                {
                                    // 缓冲区已满时发布一次进度
                                    if (count >= buf.length)
                                    {
                                        // 以上传字节数/文件长度得到当前进度
                                        Integer i = (int)((float)mUploadLength / (float)mTotalSize * 100);
                                        publishProgress(i);
                                    }
                                    // The length is added before super.write, so the counter
                                    // includes bytes that may still be buffered and not yet sent.
                                    mUploadLength += length;
                                    super.write(buffer, offset, length);
                                }

                                // Single-byte writes are counted but never publish progress
                                // themselves.
                                public synchronized void write(int oneByte)
                                        throws IOException
                                {
                                    super.write(oneByte);
                                    mUploadLength++;
                                }

                            };
                            // Every part passes through os, so when this returns mUploadLength
                            // covers the whole entity.
                            super.writeTo(os);
                            
                            // 写完后补发最终进度
                            Integer i = (int)((float)mUploadLength / (float)mTotalSize * 100);
                            // When the counted bytes equal the length read into mTotalSize, this
                            // publishes 100.
                            publishProgress(i);
                            
                            // 确保数据已经全部写出
                            os.flush();
                            // Closing the BufferedOutputStream also closes the stream the client
                            // passed in.
                            os.close();
                        }
                    };
                    
                    for (int i = 0; i < imageList.size(); i++)
                    {
                        ImageModel img = imageList.get(i);
                        // Only entries whose mImgId is -1 become file parts. Any other entry is
                        // skipped but still counts toward the loop index.
                        if (-1 == img.mImgId)
                        {
                            File inputFile = new File(img.mImgUrl);
                            // The part name uses the list index, so skipping entry 1 of three
                            // yields parts "file0" and "file2".
                            mpEntity.addPart("file" + i, new FileBody(inputFile));
                        }
                    }
                    
                    // 记录图片类型，用于返回结果
                    if(imageList!=null&&imageList.size()>0)
                    {
                    	// Only the first entry's type is kept, so every returned model gets that
                    	// type even if the list mixes types.
                    	mType = imageList.get(0).mType;
                    }
                    
                    App.getInstance().getUserService().getCurrentUser();
                    // The target directory goes in the query string as "path". The images
                    // themselves travel in the body.
                    String url = CarmayorSite.generateRequestUrl("http://www.service.example/carmayor/user/uploadImage",
                            new String[] { "path", path });
                    
                    List<String> nameList = new ArrayList<String>();
                    HttpClient client = CarmayorSite.getInstance().getHttpClient();
                    HttpVersion httpVersion = HttpVersion.HTTP_1_1;
                    // The protocol version is set on the client from CarmayorSite rather than on
                    // this single request.
                    client.getParams().setParameter("http.protocol.version",
                            httpVersion);
                    HttpPost post = new HttpPost(url);

                    // This must be read before client.execute, because writeTo runs during execute
                    // and divides by mTotalSize.
                    mTotalSize = mpEntity.getContentLength();

                    post.setEntity(mpEntity);

                    HttpResponse response = client.execute(post);
                    // If anything above throws, result stays null. new JSONObject(null) then fails
                    // in onPostExecute and the listener gets "Pro_Error".
                    result = EntityUtils.toString(response.getEntity());

                }
                catch (Exception e)
                {
                    Log.e("", e);
                }
                return result;
            }

            protected void onProgressUpdate(Integer... values)
            {
                super.onProgressUpdate(values);
                // values[0] is the integer percentage computed in the write path.
                fire(listener, "Pro_UploadImage_Progress",
                        values[0]);
            }

            protected void onPostExecute(String result)
            {
                JSONObject json;
                try
                {
                	System.out.println("sdmlfkkhidf------------->>>>>>>>image>>>>>"+result);
                    json = new JSONObject(result);
                    int status = json.optInt("status");
                    switch (status)
                    {
                    case 1:
                    	android.util.Log.i("message","上传成功");
                         JSONArray array = json.optJSONArray("data");
                         List<ImageModel> mu = new ArrayList<ImageModel>();
                         // A status-1 reply without a "data" array throws here and ends as
                         // "Pro_Error" instead of a success event.
                         for(int i=0;i<array.length();i++)
                         {
                         	json = array.optJSONObject(i);
                         	ImageModel ma = new ImageModel();
                             // Each entry's server "id" and "url" replace the local path, so the
                             // models describe uploaded images.
                             ma.mImgId = json.optInt("id");
                             ma.mImgUrl= json.optString("url");
                             ma.mType = mType;
                             mu.add(ma);
                         }
                        fire(listener, "Pro_Up_Load_Image", mu);
                        break;
                    // -1 carries the server's message as a "Pro_Fail" event. All other non-success
                    // codes go to handleOtherStatus.
                    case -1:
                        fire(listener, "Pro_Fail",
                                json.optString("msg"));
                        break;
                    default:
                        handleOtherStatus(listener, status, json);
                    }
                }
                catch (Exception e)
                {
                    Log.e("", e);
                    android.util.Log.i("message","出错了"+e.toString());
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }
    
    
    
    /**
     * 提交话题内容
     * @param listener
     * @param content
     * @param topicimgarr
     * @param topictype
     */
    public void asyncPutTopic(final PropertyChangeListener listener,final String content,final String topicimgarr,final String topictype)
    {
    	new AsyncTaskEx()
    	{

			@Override
			protected String handleTask(String... params) throws Exception
			{
				User currUser = App.getInstance().getUserService().getCurrentUser();
				// topicimgarr is sent as the caller passes it, alongside the user's id and token.
				String[] parsm = {
						"content",content,
						"topicimgarr",topicimgarr,
						"topictype",topictype,
						"userid",currUser.mUserID,
		        		 "tokenid",currUser.mTokenID,
						};
				String result = CarmayorSite.getInstance().httpPost("http://www.service.example:8080/carmayors/commons/message/TopicInfo.hoyip?behavior=putInfos", parsm);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status)
					{
					case 1:
						// The "data" field is passed to the listener as a string.
						fire(listener,"Pro_CarMate_Topic",json.optString("data"));
						break;
					default:
						handleOtherStatus(listener, status, json);
					}
				}
				catch (Exception e)
				{
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
    		
    	}.execute();
    }
    
    
    
    /**
     * 反馈意见 提交
     * @param listener
     * @param content
     */
    public void asyncUpFeedBack(final PropertyChangeListener listener,final String content)
    {
    	new AsyncTaskEx(){
    		/*feedbackcontent 反馈内容*/
			@Override
			protected String handleTask(String... params) throws Exception
			{
				User currUser = App.getInstance().getUserService().getCurrentUser();
				String[] parsm = {
						"feedbackcontent",content,
						"userid",currUser.mUserID,
		        		 "tokenid",currUser.mTokenID,
						};
				String result = CarmayorSite.getInstance().httpPost("https://www.service.example/carmayor/user/upfeedback", parsm);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					// Only status 1 counts as success, and its event carries the "msg" text
					// instead of any data.
					if (1 == status)
					{
						fire(listener, "Pro_Success",json.optString("msg"));
					}
					else
					{
						handleOtherStatus(listener, status, json);
					}
				}
				catch (Exception e)
				{
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
    		
    	}.execute();
    }
    
    
    /**
     * 提交订单评价
     * @param listener
     * @param ordersid
     * @param grade
     * @param commentcontent
     * @param mayorid
     * @param commenturl
     * @param ishidden
     */
    private void asyncComment(final PropertyChangeListener listener,final String ordersid, final String grade,final String commentcontent, final String mayorid,final String commenturl,final String ishidden)
    {
    	// Private, so it is only reached through commentPrice, which passes its arguments on
    	// unchanged.
    	new AsyncTaskEx()
    	{
    		/*ordersid订单ID,grade等级,content评价内容,mayorid师傅ID,imageurl评价图片,ishidden是否隐藏评论*/
			@Override
			protected String handleTask(String... params) throws Exception
			{
				 User currUser = App.getInstance().getUserService().getCurrentUser();
				// commentcontent is sent under the key "content" and commenturl under "imageurl",
				// as named in the comment above.
				String []parsm = {
						 "ordersid",ordersid,
						 "grade",grade,
						 "content",commentcontent,
						 "mayorid",mayorid,
						 "imageurl",commenturl,
						 "ishidden",ishidden,
						 "userid",currUser.mUserID,
		        		 "tokenid",currUser.mTokenID,
				};
				String result = CarmayorSite.getInstance().httpPost("https://www.service.example/carmayor/chat/addcomment", parsm);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				try
				{
					System.out.println("anskghjvbjhdsf--------->>>>>111111111>>>"+result);
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status)
					{
					case 1:
						fire(listener, "Pro_Product_Comment",json.optString("msg"));
						break;
					case -1:
						fire(listener, "Pro_Fail",json.optString("msg"));
						break;
					default:
						handleOtherStatus(listener, status, json);
					
					}
				}
				catch (Exception e)
				{
					Log.e("", e);
					fire(listener, "Pro_Error", "");
				}
			}
    		
    	}.execute();
    }
    
  
    
    /*
     * 订单评价
     * ordersid 订单id
     * grade 等级
     * commentcontent 评论内容
     * mayorid 师傅id
     * commenturl 评论的图片url
     * ishidden 是否匿名--1 0
     * */
    public void commentPrice(final PropertyChangeListener listener,
    						 final String ordersid,
        					 final String grade,
        					 final String commentcontent, 
        					 final String mayorid,
        					 final String commenturl,
        					 final String ishidden)
    {
    	 // Delegates directly with the same arguments in the same order.
    	 asyncComment(listener, ordersid, grade, commentcontent, mayorid, commenturl, ishidden);
    }
    
    
    /**
     * 保险评论（未实现）
     */
    public void commentInsurance(final PropertyChangeListener listener,
    							  final String ordersid,
    							  final String commentcontent,
    							  final String saleproductid,
    							  final String commentrate,
    							  final String commenturl,
    							  final String ishidden,
    							  final String price,
    							  final String insucompanyid,
    							  final String caryear)
    {
    	
    }
    
    /**
     * 保养评论（未实现）
     */
    public void commentMaintaince(final PropertyChangeListener listener,
    												  final String ordersid,
    												  final String commentcontent,
    												  final String saleproductid,
    												  final String commentrate,
    												  final String commenturl,
    												  final String ishidden,
    												  final String milestone,
    												  final String price)
    {
    	
    }
    
    
    //distributorid 经销商ID
    //paytype   0--支付宝，其他--微信支付
    //payprice   支付金额
    //imgurl 车辆图片
    public void asyncUnderLineCost(final PropertyChangeListener listener,final String distributorid,final String payprice,final String imgurl,final int paytype)
    {
    		// Unlike the other form calls, this request carries no user id or token.
    		new AsyncTaskEx(){

				@Override
				protected String handleTask(String... params)throws Exception {
					String reaulst = "";
					String type = "http://www.service.example:8080/carmayors/commons/pay/alipay/AlipayRequest.hoyip?behavior=underlineCost";
					// paytype 0 selects the Alipay endpoint and any other value selects the WeChat
					// endpoint. For example, paytype 2 posts to the wx URL. The initial value
					// equals the 0 branch, so the string is always replaced.
					if(paytype==0)
					{
						type = "http://www.service.example:8080/carmayors/commons/pay/alipay/AlipayRequest.hoyip?behavior=underlineCost";
					}else
					{
						type = "http://www.service.example:8080/carmayors/commons/pay/wx/MyWxpay.hoyip?behavior=unlinewn";
					}
				
					 String []parsm = {
		                        "distributorid",distributorid,//分销商id
		                        "payprice",payprice,//花费的金额
		                        "imgurl",imgurl,//车辆图片
		                        "paytype",paytype+"",//订单的支付类型
		                        "type","android"
		                    };
					reaulst = CarmayorSite.getInstance().httpPost(type, parsm);
					return reaulst;
				}
			
    			protected void onPostExecute(String result)
                {
    				try
                    {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status");
                        switch (status)
                        {
                        case 1:
                            // The listener receives the whole parsed JSONObject, not just a field,
                            // so it can read any part of the payment reply.
                            fire(listener, "Pro_UnderlineCost_Success", json);
                            break;
                        default:
                            handleOtherStatus(listener, status, json);
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any parse failure, including a null or empty reply, fires "Pro_Error"
                        // with an empty payload.
                        fire(listener, "Pro_Error", "");
                    }
                }
    		}.execute();
    }
    
    
}

/*
 * Central list of server endpoints plus a minimal POST client. Base_Url is fixed once at class
 * load from the nynn.server system property, with a built-in address as the fallback, and each
 * path constant starts with a slash so it can be appended to it. init hands off to GetJSONByPost,
 * which sends the body and passes a 200 response stream to parseJSON. parseJSON uses read to
 * collect the whole body before taking the integer changeInt field. Every failure in that chain is
 * printed and turned into 0 rather than thrown, so callers only ever receive an int.
 */
package com.alviria.nynn.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class BaseURL
{
	/**
	 * 基础URL地址: the system property nynn.server when it is set (the stand-in server), otherwise
	 * the app server's own address
	 */
	final static public String Base_Url = System.getProperty("nynn.server", "http://203.0.113.10:8080/alviria");

	/**
	 * 注册请求地址
	 */
	public final static String Reg_Request = "/AddUserServlrt";

	/**
	 * 登录请求接口
	 */
	public final static String LoginRequest = "/QueryUserInfoByPwdNameServlet";

	/**
	 * 获取所有新闻接口
	 */
	public final static String BusinessNewsRequest = "/QueryNewsByBigcategoryServlet";
	/**
	 * 分页查询新闻接口
	 */

	public final static String BusinessNewsPageRequest = "/QueryNewsByBigCategoryAndPageServlet";

	/**
	 * 获取轮播图接口
	 */
	public final static String BusinessHeaderNewsRequest = "/QueryAllpictureServlet";
	/**
	 * 获取分页精选专家论坛信息
	 */
	public final static String ExpertPageRequest = "/QueryPageExpertServlet";

	/**
	 * 获取所有精选专家论坛信息
	 */
	public final static String ExpertRequest = "/QueryAllExpertServlet";

	/**
	 * 查询是否已关注某专家
	 */
	public final static String isExpertAttentioned = "/QueryExpertIsAttention";

	/**
	 * 新闻详情请求地址(根据新闻id获得一条新闻的具体数据)
	 */
	public final static String NewsDetailRequest = "/QueryNewsByNewsIdServlet";

	/**
	 * 查询新闻是否被收藏
	 */
	public final static String GetCollectStateRequest = "/QueryNewsIsCollectServlet";

	/**
	 * 请求新闻评论热度增加请求url
	 */
	public final static String NewsCommentReportRequest = "/QueryAddNewsReplytimesById";

	/**
	 * 请求新闻评论地址
	 */
	public final static String CommentsRequest = "/QueryNewsReplyByNewIdServlet";

	/**
	 * 提交意见反馈请求
	 */
	public final static String FeedBackRequest = "/AddFeedBackServlet";

	/**
	 * 请求获取所有论坛帖子
	 */
	public final static String GetAllTopicsRequest = "/QueryAllForumServlet";

	/**
	 * 请求分页获取论坛帖子
	 */
	public final static String GetTopicsByPageRequest = "/QueryForumByPageServlet";

	/**
	 * 请求发布论坛帖子请求地址
	 */
	public final static String TopicPostRequest = "/AddForumServlet";
	/**
	 * 论坛帖子举报请求
	 */
	public final static String ReportForumTopicRequest = "/AddForumReportServlet";

	/**
	 * 请求获取论坛帖子所有评论请求地址
	 */
	public final static String GetAllForumCommentsRequest = "/QueryForumAllReplyByForumIdServlet";

	/**
	 * 添加论坛帖子评论请求
	 */
	public final static String AddForumCommentsRequest = "/QueryAddForumReply";

	/**
	 * 论坛帖子评论热度增加请求url
	 */
	public final static String ReportForumCommentRequest = "/QueryAddForumReplytimesById";

	/**
	 * 上传头像请求
	 */
	public final static String UploadAvatarRequest = "/UploadAvatarServlet";

	/**
	 * 更新用户信息请求
	 */
	public final static String PersonalSettingRequest = "/QueryUpdateUserInfoServlet";

	/**
	 * 查询新闻是否点赞
	 */
	public final static String QueryVoteNewsRequest = "/QueryNewsIsLikeServlet";

	/**
	 * 根据账号查询用户信息
	 */
	public final static String FindContantsRequest = "/QueryUserByAccountServlet";

	/**
	 * 收藏新闻请求
	 */
	public final static String CollectNewsRequest = "/AddNewsCollectsServlet";

	/**
	 * 根据用户ID获取收藏新闻请求url
	 */
	public final static String GetAllCollectNewsRequest = "/FindNewsCollectsByUserId";

	/**
	 * 根据用户ID和page获取收藏新闻请求url
	 */
	public final static String GetPageCollectNewsRequest = "/FindNewsCollectsByPageAndUserIdServlet";

	/**
	 * 添加新闻评论请求
	 */
	public final static String AddCommentRequest = "/AddNewsReplyServlet";

	/**
	 * 删除新闻收藏的请求
	 */
	public final static String DeleteCollectNewsRequest = "/DelNewsCollectsServlet";

	/**
	 * 新闻点赞请求
	 */
	public final static String VoteNewsRequest = "/AddNewsLikeServlet";

	/**
	 * 取消新闻点赞请求
	 */
	public final static String DeleteVoteNewsRequest = "/DelNewsLikeServlet";

	/**
	 * 根据用户ID获取所有点赞新闻请求url
	 */
	public final static String getUserVotesRequest = "/GetNewsVotesByUserIdServlet";

	/**
	 * 根据用户ID获取所有收藏新闻请求url
	 */
	public final static String getUserCollectsRequest = "/GetNewsCollectsByUserIdServlet";

	/**
	 * 获取新闻内容分页评论内容请求(newsId + page)
	 */
	public final static String QueryNewsReplyByPage = "/QueryNewsReplyByPageAndNewsIdServlet";

	/**
	 * 根据ID增加当前新闻的浏览次数请求
	 */
	public final static String AddNewsReadTimesRequest = "/AddNewsBrowsetimesServlet";

	/**
	 * 修改密码请求
	 */
	public final static String PasswordChangeRequest = "/QueryUpdateUserInfoByPWDServlet";

	/**
	 * 忘记密码请求
	 */
	public final static String ForgetPasswordRequest = "/UpdatePasswordByMessage";

	/**
	 * 根据ID增加当前新闻的分享次数请求
	 */
	public final static String AddNewsSharedTimesRequest = "/AddNewssharetimesServlet";

	/**
	 * 获取是否有新版本更新信息
	 */
	public final static String getNewVersion = "/FindNewVersion";
	/**
	 * 帖子收藏
	 */
	public final static String CollectForumRequest = "/AddForumCollectServlet";

	/**
	 * 删除帖子收藏
	 */
	public final static String DeleteCollectForumRequest = "/delForumCollectServlet";

	/**
	 * 查询帖子是否被收藏
	 */
	public final static String GetForumCollectStateRequest = "/QueryForumIsCollectServlet";
	/**
	 * No code in this class joins a path to Base_Url, so callers combine the two before calling
	 * init.
	 */
	public final static String ExpertAttention = "/QueryAddUserAttentionExpertServlet";
	public final static String InfoCompleteRequest = "/AddQQLoginMapServlet";
	public final static String GetOpenIdBindRequest = "/QueryUserByOpenidServlet";
	public final static String FindContantsByIdRequest = "/QueryUserByUseridServlet";
	/**
	 * 增加帖子浏览次数请求
	 */
	public final static String AddForumReadTimesRequest = "/addForumBrowsetimesServlet";
	/**
	 * Holds the same value as BusinessForumReplyPageRequest at the end of the class.
	 */
	public final static String QueryForumReplyByPage = "/QueryForumReplyByPageAndForumidServlet";
	public final static String ExpertCancleAttention = "/QueryDelUserAttentionExpertById";
	/**
	 * 初始化网络
	 * @param node 网络结点URL
	 * @param data 网络请求参数
	 * @return 服务端返回的changeInt，请求出错时为0
	 */
	public static int init(String node, String data)
	{
		// node goes straight into new URL, so it must already be a full address such as Base_Url +
		// LoginRequest; a bare path like "/AddUserServlrt" has no protocol, so the URL constructor
		// throws and the call returns 0.
		return GetJSONByPost(node, data);
	}

	/**
	 * 连接网络
	 * @param urlPath 需要连接的网络URL
	 * @param data 网络链接参数
	 * @return 服务端返回的changeInt，请求出错时为0
	 */
	public static int GetJSONByPost(String urlPath, String data)
	{
		// The single try covers a malformed address, connection and write failures, and reading
		// the status; any of them falls through to the final return 0.
		try
		{
			// 1.URL封装了要访问的地址
			URL url = new URL(urlPath);
			// 2.获取链接对象
			// 获取连接对象并未建立连接，是一个在内存中的对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 3.预设参数
			// 设置请求方式为post 必须大写
			conn.setRequestMethod("POST");
			// a request body needs doOutput (the JDK's HttpURLConnection refuses it otherwise)
			conn.setDoOutput(true);
			// getOutputStream connects, so the method and doOutput must be set before this call,
			// because HttpURLConnection refuses those changes once connected.
			OutputStream out = conn.getOutputStream();
			// 4.发起请求，并获取服务端返回的数据流
			// 向服务器提交数据
			out.write(data.getBytes("UTF-8")); // 以utf-8编写入数据流
			out.flush(); // 清空数据流
			out.close(); // 关闭数据流

			// 5.客户端读取服务器回写的数据

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// 成功
				InputStream in = conn.getInputStream();
				// Only an exact 200 is parsed; any other status, including other 2xx codes, skips
				// to return 0 without reading the body.
				return parseJSON(in);
			}
		} catch (Exception e)
		{
			// Printed, not rethrown, so a network error and a reply whose changeInt is 0 both
			// return 0.
			e.printStackTrace();
		}
		// 请求失败返回0
		return 0;
	}

	/**
	 * 解析返回的数据，取出其中的"changeInt"
	 * @param in 服务端返回的数据流
	 * @return changeInt的值，解析出错时为0
	 */
	public static int parseJSON(InputStream in)
	{
		try
		{
			// read returns null when reading fails, and the JSONObject constructor then throws, so
			// that path also ends in the catch.
			String str = read(in);
			JSONObject jsonObject = new JSONObject(str);
			// getInt also accepts a numeric string: {"changeInt":3} and {"changeInt":"3"} both
			// give 3, while a missing key or a value like "abc" throws and yields 0.
			return jsonObject.getInt("changeInt");
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Reads the stream to its end and returns null if reading fails; decoding waits until all
	 * bytes are gathered, so a multi-byte UTF-8 character split across two chunks still decodes
	 * correctly.
	 */
	public static String read(InputStream in)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Chunks of at most 1024 bytes are appended until read returns -1, so a 2500-byte body
			// needs at least three reads, such as 1024, 1024 and 452.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1)
			{
				bout.write(buf, 0, len);
			}
			// 第一步：一次性把数据读取出来
			byte[] data = bout.toByteArray();

			// 第二步：将数组转换为字符串
			return new String(data, "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * These three are package-private, unlike the public constants above, and each repeats a value
	 * defined there: QueryNewsReplyByPage, GetTopicsByPageRequest and QueryForumReplyByPage.
	 */
	static String BusinessNewsReplyPageRequest = "/QueryNewsReplyByPageAndNewsIdServlet";
	static String BusinessForumPageRequest = "/QueryForumByPageServlet";
	static String BusinessForumReplyPageRequest = "/QueryForumReplyByPageAndForumidServlet";

}

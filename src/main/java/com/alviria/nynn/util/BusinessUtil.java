package com.alviria.nynn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alviria.nynn.business.model.CommentHolder;
import com.alviria.nynn.business.model.ExpertHolder;
import com.alviria.nynn.business.model.ForumTopicHolder;
import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.business.model.NewsHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Calls to the app's server and the parsers of its answers (wire format: stubs/README.md).
 */
public class BusinessUtil {

	private static final int TIMEOUT_MS = 15000;

	/** POSTs the form body (UTF-8) and returns the answer as text; an error status throws. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			return new String(read(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** GETs the URL and returns the answer's bytes; an error status throws. */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** The answer's bytes of an opened connection; an error status throws. */
	public static byte[] read(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** Downloads an image; null when the bytes are no image. */
	public static Bitmap getImageFromNet(String url) throws Exception {
		byte[] bytes = get(url);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** POSTs the form body; true when the server answers {"changeInt": 1}. */
	public static boolean getStateAction(String url, String body) throws Exception {
		return new JSONObject(post(url, body)).optInt("changeInt") == 1;
	}

	/** Reads one row of a list answer. */
	private interface RowReader<T> {
		T read(JSONObject row) throws Exception;
	}

	/** POSTs the form body and reads the answer, a JSON array, row by row; null when the call or the answer fails. */
	private static <T> List<T> getListByPost(String url, String body, RowReader<T> reader) {
		try {
			JSONArray rows = new JSONArray(post(url, body));
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < rows.length(); i++) {
				list.add(reader.read(rows.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POSTs the form body and reads the answer as a news list (head news of a big category): a
	 * JSON array of news rows (stubs/README.md); null when the call or the answer fails.
	 */
	public static List<HeaderNewsHolder> getHeadNewsListByPost(String url, String body) {
		return getListByPost(url, body, new RowReader<HeaderNewsHolder>() {
			public HeaderNewsHolder read(JSONObject row) {
				HeaderNewsHolder news = new HeaderNewsHolder(row.optString("news_id"), null,
						row.optString("news_big_title"), row.optString("news_small_title"),
						count(row, "news_collect_count"), count(row, "news_share_count"),
						count(row, "news_thumbs_count"), null);
				news.header_iamge_url = row.optString("news_image_url");
				return news;
			}
		});
	}

	/**
	 * POSTs the form body and reads the answer as a news list: a JSON array of news rows
	 * (stubs/README.md); counts default to "0" and titles to ""; null when the call or the answer
	 * fails.
	 */
	public static List<NewsHolder> getNewsListByPost(String url, String body) {
		return getListByPost(url, body, new RowReader<NewsHolder>() {
			public NewsHolder read(JSONObject row) {
				NewsHolder news = new NewsHolder(row.optString("news_id"), null,
						row.optString("news_big_title"), row.optString("news_small_title"),
						count(row, "news_collect_count"), count(row, "news_share_count"),
						count(row, "news_thumbs_count"), null);
				news.image_url = row.optString("news_image_url");
				return news;
			}
		});
	}

	/** A count of a news row: its digits, or "0". */
	private static String count(JSONObject row, String key) {
		String value = row.optString(key, "0");
		return value.matches("\\d+") ? value : "0";
	}

	/**
	 * POSTs the form body and reads the answer as comments (news replies, or forum replies when
	 * isForum): a JSON array of comment rows (stubs/README.md). A server path avatar comes back as
	 * an absolute URL on the server. Null when the call or the answer fails.
	 */
	public static List<CommentHolder> getCommentListByPost(String url, String body, boolean isForum) {
		return getListByPost(url, body, new RowReader<CommentHolder>() {
			public CommentHolder read(JSONObject row) {
				CommentHolder comment = new CommentHolder();
				comment.setCommentId(row.optString("comment_id"));
				comment.setNickName(row.optString("nick_name"));
				comment.setFloor(row.optString("floor"));
				comment.setDateTime(row.optString("date_time"));
				comment.setContent(row.optString("content"));
				String avatar = row.optString("avatar");
				comment.setAvatar(avatar.startsWith("/") ? BaseURL.Base_Url + avatar : avatar);
				return comment;
			}
		});
	}

	/**
	 * The server's date-time ("yyyy-MM-dd HH:mm:ss", or epoch millis) as "yyyy-MM-dd HH:mm"; the
	 * text as given when it is neither.
	 */
	public static String formatDate(String dateTime) {
		if (dateTime == null) return "";
		SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		try {
			if (dateTime.matches("\\d{9,}")) {
				return shown.format(new Date(Long.parseLong(dateTime)));
			}
			return shown.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime));
		} catch (Exception e) {
			return dateTime;
		}
	}

	/**
	 * POSTs the form body and reads the answer as forum topics: a JSON array of topic rows
	 * (stubs/README.md), counts "0" unless numeric; null, not an exception, when the call or the
	 * answer fails (the forum page would otherwise show its previous page again). The name is
	 * spelled as its caller, ForumFragment, calls it.
	 */
	public static List<ForumTopicHolder> geTopicListByPost(String url, String body) {
		return getListByPost(url, body, new RowReader<ForumTopicHolder>() {
			public ForumTopicHolder read(JSONObject row) {
				ForumTopicHolder topic = new ForumTopicHolder();
				topic.setHolder_topic_id(row.optString("forum_id"));
				topic.setHolder_topic_userid(row.optString("user_id"));
				topic.setHolder_topic_title(row.optString("title"));
				topic.setHolder_topic_content(row.optString("content"));
				topic.setHolder_topic_username(row.optString("nick_name"));
				topic.setHolder_topic_avatar(row.optString("avatar"));
				topic.setHolder_topic_comment_number(count(row, "comment_count"));
				topic.setHolder_topic_read_times(count(row, "read_count"));
				topic.setHolder_topic_post_time(row.optString("post_time"));
				return topic;
			}
		});
	}

	/** POSTs the form body and reads one user (stubs/README.md); null when the server has none. */
	public static com.alviria.nynn.login.User getJSONDataByPost(String url, String body) throws Exception {
		return LoginJSONUtil.parseUser(post(url, body));
	}

	/**
	 * POSTs the form body (from, count) and reads the answer as a page of experts: a JSON array of
	 * expert rows (stubs/README.md); null when the call or the answer fails.
	 */
	public static List<ExpertHolder> getExpertPost(String url, String body) {
		return getListByPost(url, body, new RowReader<ExpertHolder>() {
			public ExpertHolder read(JSONObject row) {
				ExpertHolder expert = new ExpertHolder(row.optString("expert_id"), null,
						row.optString("expert_name"), row.optString("expert_unit"), row.optString("expert_post"),
						row.optString("expert_phone"), row.optString("expert_email"),
						row.optString("expert_highlights"), row.optString("expert_specialties"));
				expert.expert_image_url = row.optString("expert_image_url");
				return expert;
			}
		});
	}

	/** POSTs the form body (expertid, userid); true when the user follows the expert. */
	public static boolean getAttentionStateAction(String url, String body) throws Exception {
		return getStateAction(url, body);
	}

	/** POSTs a follow or unfollow (expertid, userid); true when the server did it. */
	public static boolean postExpertAttention(String url, String body) throws Exception {
		return getStateAction(url, body);
	}

	private static final java.util.regex.Pattern EMAIL =
			java.util.regex.Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

	/** True for an address of the form name@host.domain. */
	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** POSTs the feedback form; true when the server stored it ({"changeInt": 1}). */
	public static boolean addFeedback(String url, String body) throws Exception {
		return getStateAction(url, body);
	}

	/** GETs the newest version's name ({"version": "x.y"}, stubs/README.md); null when none is given. */
	public static String getNewVersion(String url) throws Exception {
		return new JSONObject(new String(get(url), "UTF-8")).optString("version", null);
	}
}

/*
 * Parses server replies whose payload sits under "data" into one of four bean types. It stores
 * each bean through the DBHelper singleton and then passes its media strings to
 * InterfaceDownComplete.downComplete, so the callback runs only after the add call returns. A
 * JSONException, such as one from a missing key, is printed and swallowed. In that case nothing is
 * stored and the callback is not invoked.
 */
package cn.galvetor.mec.utils;

import cn.galvetor.mec.bean.BookSingle_Get;
import cn.galvetor.mec.bean.MovieHas_Get;
import cn.galvetor.mec.bean.VbookHas_Get;
import cn.galvetor.mec.bean.WordsHas_Get;
import cn.galvetor.mec.database.DBHelper;
import cn.galvetor.mec.interfaces.InterfaceDownComplete;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对json解析的工具类
 */
public class JsonUtils {

	
	/*书详情存到书详情表和文件表 */
	public static void bookHasGet( JSONObject obj,InterfaceDownComplete interfaceDownComplete) {
			JSONObject JSONobj;
			try {
				JSONobj = obj.getJSONObject("data");
			 
			BookSingle_Get booksingle;
			booksingle = new BookSingle_Get();
			booksingle.setBookid(JSONobj.getString("bookid"));
			booksingle.setCid(JSONobj.getString("cid"));
			booksingle.setCost(JSONobj.getString("cost"));
			booksingle.setTitle(JSONobj.getString("title"));
			booksingle.setPic(JSONobj.getString("pic"));
			booksingle.setImages(JSONobj.getString("images"));
			booksingle.setAudios(JSONobj.getString("audios"));
			booksingle.setTexts(JSONobj.getString("texts"));
			booksingle.setUpdated_at(JSONobj.getString("updated_at"));
			booksingle.setDeleted_at(JSONobj.getString("deleted_at"));
			
			 DBHelper db;
			 db = DBHelper.getInstance();
			db.AddBookHas(booksingle);
			// Passes the audio string first and the image string second, both exactly as read from
			// "data".
			interfaceDownComplete.downComplete(booksingle.getAudios(), booksingle.getImages());
			
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
			

	}
 
	/*字词数据解析*/
	 
	public static void wordsHasGet(JSONObject obj,InterfaceDownComplete interfaceDownComplete) {
			JSONObject JSONobj;
			JSONArray JSONarr;
			try {
				JSONobj = obj.getJSONObject("data");
						WordsHas_Get wordsHas;
			wordsHas = new WordsHas_Get();
			wordsHas.setWordsid(JSONobj.getString("wordsid"));
			wordsHas.setCid(JSONobj.getString("cid"));
			wordsHas.setCost(JSONobj.getString("cost"));
			wordsHas.setTitle(JSONobj.getString("title"));
			wordsHas.setPic(JSONobj.getString("pic"));
			wordsHas.setWords(JSONobj.getString("words"));
			wordsHas.setOrder_num(JSONobj.getString("order_num"));
			wordsHas.setUpdated_at(JSONobj.getString("updated_at"));
			wordsHas.setDeleted_at(JSONobj.getString("deleted_at"));
			 
			// An empty words_list returns before anything is stored and without calling back, so
			// the word set's own fields read above are dropped too.
			JSONarr = JSONobj.getJSONArray("words_list");
			int count = JSONarr.length();
			if (count == 0) {
				return;
			} else {
				 JSONObject json;
					
					// 各字段以分隔符拼接，末尾多余的分隔符随后去掉
					for (int j = 0; j < count; j++) {
						json = JSONarr.getJSONObject(j);
						// Appends each item plus "|" (structs use "*"), and the lines below cut
						// the last character. For example, wordids "7" and "9" give "7|9|",
						// trimmed to "7|9". Items keep the same position in all seven strings, so
						// index i in each refers to the same word.
						wordsHas.setWordid(wordsHas.getWordid()
								+ json.getString("wordid") + "|");
						wordsHas.setWord(wordsHas.getWord()
								+ json.getString("word")+ "|");
						wordsHas.setImage(wordsHas.getImage()
								+ json.getString("image")+ "|");
						wordsHas.setAudio(wordsHas.getAudio()
								+ json.getString("audio")+ "|");
						
						wordsHas.setStructs(wordsHas.getStructs()
								+ json.getString("structs")+ "*");
						
						wordsHas.setUpdated_ats(wordsHas.getUpdated_ats()
								+ json.getString("updated_at")+ "|");
						wordsHas.setDeleted_ats(wordsHas.getDeleted_ats()
								+ json.getString("deleted_at")+ "|");
					}
					// Reached only with count of at least 1, so each string ends with exactly one
					// separator to strip.
					wordsHas.setWordid(wordsHas.getWordid().substring(0, wordsHas.getWordid().length()-1));
					wordsHas.setWord(wordsHas.getWord().substring(0, wordsHas.getWord().length()-1));
					wordsHas.setImage(wordsHas.getImage().substring(0, wordsHas.getImage().length()-1));
					wordsHas.setAudio(wordsHas.getAudio().substring(0, wordsHas.getAudio().length()-1));
					wordsHas.setStructs(wordsHas.getStructs().substring(0, wordsHas.getStructs().length()-1));
					wordsHas.setUpdated_ats(wordsHas.getUpdated_ats().substring(0, wordsHas.getUpdated_ats().length()-1));
					wordsHas.setDeleted_ats(wordsHas.getDeleted_ats().substring(0, wordsHas.getDeleted_ats().length()-1));
					
					  DBHelper db;
			db = DBHelper.getInstance();
			db.addWordsHas(wordsHas);
			interfaceDownComplete.downComplete(wordsHas.getAudio(), wordsHas.getImage());
			
				}
			
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
	}
	
	/* 视频书详情解析 */
	public static void vbookHasGet(JSONObject obj,InterfaceDownComplete interfaceDownComplete) {
		try {
			JSONObject JSONobj;
			JSONobj = obj.getJSONObject("data");
			Gson gson =new Gson();
			// Gson maps the whole "data" object by field name, so JSON keys must match
			// VbookHas_Get's field names. Keys with no matching field are ignored.
			VbookHas_Get vbook =gson.fromJson(JSONobj.toString(), VbookHas_Get.class);
			DBHelper db;
			 db = DBHelper.getInstance();
			db.addVbookHas(vbook);
			
			// Videos go first and images second, in the same argument order as audios and images
			// for books.
			interfaceDownComplete.downComplete(vbook.getVideos(), vbook.getImages());
			
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/*视频动画数据解析缓存*/
	public static void movieHasGet(JSONObject obj,InterfaceDownComplete interfaceDownComplete) {
			JSONObject JSONobj;
			try {
				JSONobj = obj.getJSONObject("data");
			 
				
				MovieHas_Get movie = new MovieHas_Get();
				
				movie.setMovieid(JSONobj.getString("movieid"));
				movie.setCid(JSONobj.getString("cid"));
				movie.setCost(JSONobj.getString("cost"));
				movie.setTitle(JSONobj.getString("title"));
				movie.setPic(JSONobj.getString("pic"));
				movie.setLetv_uv(JSONobj.getString("letv_uv"));
				movie.setVideo_url(JSONobj.getString("video_url"));
				// The local file name is the part of video_url after the last slash, e.g.
				// "v/clip.mp4" gives "clip.mp4". A later missing key still throws before the
				// store.
				movie.setLocal_path(movie.getVideo_url().substring(movie.getVideo_url().lastIndexOf("/")+1));
				movie.setOrder_num(JSONobj.getString("order_num"));
				movie.setUpdated_at(JSONobj.getString("updated_at"));
				movie.setDeleted_at(JSONobj.getString("deleted_at"));
				
				 DBHelper db;
				 db = DBHelper.getInstance();
				 
				 db.addMovieHas(movie);
				 
				// Only the video URL is passed on; the image argument is null, so downComplete
				// must accept null there.
				interfaceDownComplete.downComplete(movie.getVideo_url(), null);
				
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				

		}
	
	
	
}

/*
 * Wraps one backend JSON record (a movie, series season or episode, live channel, TV programme,
 * package or recording) held in data, and derives display values from it: type checks, icon URLs,
 * subtitle and price text, progress fractions, season numbers and a live playback URL. Most
 * getters check data for null and for the key, then read it; they print any JSONException and
 * return an empty string, null, zero or false instead. Classification comes from getContentType
 * and from the vodtype/sitcomnum checks in isMovie, isSeason and isEpisode, and many text builders
 * branch on those results. A programme's channel details come from BackendProxy's channels
 * manager, looked up by channelid. initImages and setupLivePlaybackUrl write their results into
 * public fields, so callers must run them after data is set and read those fields afterwards.
 */
package qa.ooredoo.ooredootv.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qa.ooredoo.ooredootv.backend.helpers.DateHelper;
import qa.ooredoo.ooredootv.backend.managers.BackendProxy;
import qa.ooredoo.ooredootv.backend.managers.CategoriesManager;
import qa.ooredoo.ooredootv.defines.D;
import qa.ooredoo.ooredootv.helpers.JSONHelper;
import qa.ooredoo.ooredootv.utils.Tools;

/**
 * A process-wide instance is reachable through getSharedModel. Other instances can still be
 * created with new, and each instance has its own data and its own derived fields.
 */
public class ContentModel {
	/**
	 * The record that every accessor reads. A null value means there is no content, and most
	 * methods then return an empty or neutral value.
	 */
	public JSONObject data;
	/**
	 * Consulted by getCurrentEpisode only when data is not itself an episode and has no
	 * currentEpisode entry. In that case the first element is used.
	 */
	public JSONArray mEpisodeList;
	/**
	 * The three icon URLs are filled by initImages. Each call that finds data non-null resets all
	 * three to null before choosing new values.
	 */
	public String iconSmall;
	public String iconMedium;
	public String iconLarge;
	public String poster;
	/**
	 * Set by setupLivePlaybackUrl. It is left null when the resolved channel has no playurl.
	 */
	public String currentPlaybackUrl;

	/**
	 * Created eagerly when the class loads. Nothing in this class reassigns it, so getSharedModel
	 * always returns the same object.
	 */
	private static ContentModel sharedModel = new ContentModel();
	/**
	 * Holds the package name from the most recent initImages call on a package record, and is used
	 * to build the image file name.
	 */
	private String path = null;

	public static ContentModel getSharedModel() {
		// The lock only guards reading the reference. It does not serialize later use of the
		// returned model or its data.
		synchronized (sharedModel) {
			return sharedModel;
		}
	}

	/**
	 * Lookup order: the record itself when it is an episode, then its currentEpisode object, then
	 * the first entry of mEpisodeList.
	 */
	public JSONObject getCurrentEpisode() {
		if (isEpisode()) {
			return data;
		}

		if (data != null && data.has("currentEpisode")) {
			return data.optJSONObject("currentEpisode");
		}

		return JSONHelper.getJSONObject(mEpisodeList, 0);
	}

	public String getChannelLogo() {
		if (data == null) {
			return null;
		}

		// getChannel resolves a programme's channel by channelid, or returns data itself for a
		// channel record.
		JSONObject channel = getChannel();

		if (channel != null && channel.has("picture")) {
			try {
				// optString returns an empty string, not null, when the picture object has no
				// poster key. The whole poster string is returned here, even if it holds several
				// comma-separated entries.
				return channel.getJSONObject("picture").optString("poster");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/*
	Icons are taken from picture.poster first; fetchIcons matches the
	-VM (small), -HB (medium) and -VB (large) suffixes.
	Falls back to background, still and logo.url.
	*/
	public void initImages(boolean isCurrentProgram) {
		try {
			if (data != null) {
				// Clearing all three icons first keeps values from a previous record from
				// surviving. The later all-null checks depend on this reset.
				iconLarge = null;
				iconSmall = null;
				iconMedium = null;
				JSONObject representation = null;

				// Any isPackage key, whatever its value, skips picture parsing. The name plus
				// ".png" is passed to BackendProxy.getPackageImage, and the result is used for all
				// three sizes. For example, the name "Sports" asks for "Sports.png".
				if (data.has("isPackage")) {
					path = data.getString("name");

					iconSmall = BackendProxy.getInstance().getPackageImage(path + ".png");
					iconLarge = iconSmall;
					iconMedium = iconSmall;
					return;
				}

				// For a channel that has a currentProgram, the programme's pictures are used
				// unless isCurrentProgram is true. In that case the record's own picture is used.
				if (data != null && data.has("currentProgram") && !isCurrentProgram) {
					representation = data.getJSONObject("currentProgram");
				} else {
					representation = data;
				}

				if (representation.has("picture")) {
					JSONObject picture = representation.getJSONObject("picture");

					if (picture != null) {
						// fetchIcons assigns icons only when the poster string holds more than one
						// comma-separated entry and an entry contains a size marker.
						if (picture.has("poster")) {
							fetchIcons(picture.getString("poster"));
						}

						// Used when no suffix matched. The first poster entry becomes small and
						// large, and the first background entry becomes medium.
						if (iconLarge == null && iconMedium == null && iconSmall == null) {
							if (picture.has("poster")) {
								String[] poster = picture.getString("poster").split(",");

								iconSmall = poster[0];
								iconLarge = poster[0];
							}

							if (picture.has("background")) {
								iconMedium = picture.optString("background").split(",")[0];
							}

							if (picture.has("still")) {
								String still = picture.getString("still");
								// Suffix-matched still entries can overwrite icons already taken
								// from poster or background. The first still entry fills medium
								// only if medium is still empty.
								fetchIcons(still);
								if (iconMedium == null) {
									iconMedium = still.split(",")[0];
								}
							}

							// As a final step, medium falls back to the large icon.
							if (iconMedium == null && iconLarge != null) {
								iconMedium = iconLarge;
							}
						}

						if (iconLarge == null && iconMedium == null && iconSmall == null) {
							if (picture.has("poster")) {
								String[] pictures = picture.getString("poster").split(",");
								if (pictures != null && pictures.length > 0) {
									iconSmall = pictures[0];
									iconLarge = iconSmall;
									iconMedium = iconSmall;
								}
							}
						}
						// Last resort: the logo object's url is used for all three sizes.
						if (iconLarge == null && iconMedium == null && iconSmall == null) {
							if (representation.has("logo")) {
								JSONObject poster = representation.getJSONObject("logo");
								if (poster != null && poster.has("url")) {
									iconSmall = poster.getString("url");
									iconLarge = iconSmall;
									iconMedium = iconSmall;
								}
							}
						}
					}
				} else {
					// A record without a picture object can only get icons from logo.url.
					if (iconLarge == null && iconMedium == null && iconSmall == null) {
						if (representation.has("logo")) {
							JSONObject poster = representation.getJSONObject("logo");
							if (poster != null && poster.has("url")) {
								iconSmall = poster.getString("url");
								iconLarge = iconSmall;
								iconMedium = iconSmall;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A key holding the wrong JSON type aborts initImages. Any icons already assigned are
			// kept.
			e.printStackTrace();
		}
	}

	/**
	 * The no-argument form prefers the current programme's pictures for channels.
	 */
	public void initImages() {
		initImages(false);
	}

	/**
	 * A single entry with no comma is ignored. With several entries, each one is matched by
	 * substring, and a later match replaces an earlier one of the same size. For example,
	 * "a-VM.jpg,b-HB.jpg,c.jpg" sets small to a-VM.jpg and medium to b-HB.jpg, and leaves large
	 * unchanged.
	 */
	private void fetchIcons(String str) {
		String[] icons = str.split(",");
		if (icons.length > 1) {
			for (int i = 0; i < icons.length; i++) {
				String ic = icons[i];
				if (ic.contains("-VM")) {
					iconSmall = ic;
				}
				if (ic.contains("-HB")) {
					iconMedium = ic;
				}
				if (ic.contains("-VB")) {
					iconLarge = ic;
				}
			}
		}
	}

	/**
	 * Returns false without an issubscribed key. With the key, the result is true when its value
	 * is 1, or when fathervodlist is present and price is -1. For example, issubscribed 0, a
	 * fathervodlist and price -1 give true.
	 */
	public boolean isSubscribed() {
		if (data != null && data.has("issubscribed")) {
			return data.optInt("issubscribed") == 1 || (data.has("fathervodlist") && data.has("price") && data.optInt("price") == -1);
		} else {
			return false;
		}
	}

	/**
	 * Writes into data, so isSubscribed reflects the new value immediately. Nothing happens when
	 * data is null.
	 */
	public void setSubscribed(int value) {
		if (data != null) {
			JSONHelper.put(data, "issubscribed", value);
		}
	}

	public String getReadableRentingPeriod() {
		String endsIn = D.localize("ends_in");
		String message = "";
		if (data == null) {
			return message;
		}
		int rentPeriod = data.optInt("rentperiod"); // seconds
		if (rentPeriod != 0) {
			// Splits the period into days, hours and minutes. For example, 93780 gives days 1,
			// remaining 7380, hours 2, remaining 180, mins 3.
			int days = (int) (rentPeriod / (3600 * 24));
			int diff = (int) (rentPeriod - (days * (3600 * 24)));
			int hours = (int) (diff / 3600);
			diff = (int)(diff - (hours * 3600));
			int mins = (int) (diff / 60);
			// Day counts over 30 are clamped to 30 for seasons and to 2 for everything else.
			if (days > 30) {
				days = 30;
				if (!isSeason()) {
					days = 2;
				}
			}
			String daysMessage = "";
			String hoursMessage = "";
			String minsMessage = "";
			// The minutes part is always built, but it is only used when days is 0.
			minsMessage = " " + mins + " " + D.localize("min");
			if (days == 1) {
				daysMessage = " " + days + " " + D.localize("day");
			} else if (days > 1) {
				daysMessage = " " + days + " " + D.localize("days");
			}

			// Zero and one hour both use the singular "hr" key.
			if (hours <= 1) {
				hoursMessage = hours + " " + D.localize("hr");
			} else {
				hoursMessage = hours + " " + D.localize("hrs");
			}

			// When there is at least one day, only days are shown. Otherwise hours and minutes are
			// shown.
			if (days > 0) {
				message = endsIn + daysMessage;
			} else {
				message = endsIn + " " + hoursMessage + minsMessage;
			}
		}

		boolean isMovieLargerThan2Days = false;
		int KDaysToSeconds = 172800;
		// 172800 seconds is 48 hours.
		if (rentPeriod > KDaysToSeconds) {
			isMovieLargerThan2Days = true;
		}

		boolean isSingleEpisode = false;
		int vodType = data.optInt("vodtype");
		// An episode here is vodtype 0 with a positive sitcomnum, the same test isEpisode uses.
		if (vodType == 0 && data.optInt("sitcomnum") > 0) {
			isSingleEpisode = true;
		}

		// Series (vodtype above 0), rentals over 48 hours and episodes return the day/hour/minute
		// message. Everything else falls through to whole hours.
		if (vodType > 0 || isMovieLargerThan2Days || isSingleEpisode) {
			return message;
		}

		// otherwise only the whole hours are shown
		int totalHours = (int) (rentPeriod / 3600);
		// Worked case: a plain movie with rentperiod 93780 skips the "ends_in 1 day" message and
		// gets 26 hours, because 93780 / 3600 = 26. With rentperiod 0, the message above stays
		// empty, but a plain movie still gets the text for 0 hr.
		String totalHoursMessage;
		if (totalHours <= 1) {
			totalHoursMessage = totalHours + " " + D.localize("hr");
		} else {
			totalHoursMessage = totalHours + " " + D.localize("hrs");
		}

		return endsIn + " " + totalHoursMessage;
	}

	/**
	 * returns price text for movie
	 * content price replacement format: $price
	 */
	public String getContentPriceText() {
		try {
			if (data != null && data.has("price") && data.getString("price") != null) {
				String priceFormat = D.localize("vod_price");

				try {
					// The price is parsed as a double and formatted with two decimals in the
					// default locale. For example, "20" becomes "20.00" in the template.
					return priceFormat.replace("$price", String.format("%.2f", Double.parseDouble(data.getString("price"))));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// A price that is not numeric is inserted exactly as stored.
				return priceFormat.replace("$price", data.getString("price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "" ;
	}

	/**
	 * get subscribe price text
	 * content price replacement format: price
	 */
	public String getContentSubscribePriceText() {
		try {
			// There is no has check here, so a missing price throws, is printed, and gives an
			// empty string. Every occurrence of the plain word "price" in the localized template
			// is replaced.
			if (data != null && data.getString("price") != null) {
				return D.localize("subscribe_price").replace("price", data.getString("price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "" ;
	}

	public String getSubTitleForContentDetails() {
		String season = D.localize("season");
		String episode = D.localize("episode");

		if (data != null) {
			try {
				// program details
				if (data.has("channelid")) {
                    Date startDate;
                    Date endDate;

                    // A programme with a recording uses the recorder's beginTime and endTime
                    // instead of its own starttime and endtime.
                    if (hasRecorderContent() && getRecorder() != null) {
                        startDate = DateHelper.dateFromString(getRecorderBeginTime());
                        endDate = DateHelper.dateFromString(getRecorderEndTime());
                    } else {
                        startDate = DateHelper.dateFromString(data.getString("starttime"));
                        endDate = DateHelper.dateFromString(data.getString("endtime"));
                    }

					// When the channel is found, the result is its name, a newline, and the
					// detailed dates with the recorder flag. Otherwise only the two-argument date
					// text is returned.
					JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(data.getString("channelid"));
					if (channel != null) {
						return channel.getString("name") + "\n" + DateHelper.stringDetailedDate(startDate, endDate, hasRecorderContent());
					}

					return DateHelper.stringDetailedDate(startDate, endDate);
				}


				// subNum and seasonNum default to 0 when absent.
				int episodeNum = 0;
				int seasonNum = 0;
				if (data.has("subNum")) {
					episodeNum = data.getInt("subNum");
				}
				if (data.has("seasonNum")) {
					seasonNum = data.getInt("seasonNum");
				}

				// A movie that is not a season reuses the card subtitle, which is the price or
				// rent text.
				if (getContentType().equals(ContentType.KMovie) && !isSeason()) {
					return getContentSubTitleText();
				}
				// Both numbers must be positive. For example, seasonNum 2 and subNum 5 give the
				// localized "season 2 episode 5". Otherwise the result is empty.
				if (episodeNum > 0 && seasonNum > 0) {
					return season + " " + seasonNum + " " + episode + " " + episodeNum;
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * return text displayed under content name for content block in card view
	 * @throws JSONException
     */
	public String getContentSubTitleText() throws JSONException {
		if (data == null) {
			return "";
		}
		// The actual type is used, so a channel with a currentProgram stays KChannel here.
		ContentType type = getContentType(true);
		switch (type) {
			case KMovie:// this is represents a movie content
				// Subscribed movies show the rent period unless rentperiod is 0. Unsubscribed
				// movies show the price unless it is -1.
				if (isSubscribed()) {// subscribed
					if (data.optInt("rentperiod") == 0) {
						return "";
					}
					return getReadableRentingPeriod();
				} else {// not subscribed
					if (data.optInt("price") == -1) {
						return "";
					}
					return getContentPriceText();
				}
			case KProgram:
				return data.getString("name");
			case KChannel:
				//this is channel
				if (data.has("currentProgram")) {
					return data.getJSONObject("currentProgram").getString("name");
				} else {
					return data.getString("name");
				}
			// A missing name throws JSONException to the caller, since this method declares it.
			default:
				return data.getString("name");
		}
	}

	public String getContentId() {
		String id = null;
		if (data != null) {
			try {
				// There is no has check, so a missing id is printed as an exception and the result
				// is null. getId returns the same value but checks the key first.
				id = data.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return id;
	}

	public float getContentDuration() {
		float duration = 0;

		if (data != null && data.has("duration")) {
			try {
				// Reads duration as an int. The result is 0 when the key is absent or not an int.
				duration = data.getInt("duration");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return duration;
	}

    /**
     * get content relative progress based on programme start and end date
     * @param program programme.
     */
	public float getContentProgressFromProgram(JSONObject program) {
		// Returns the fraction of the half-open window from starttime to endtime that has passed.
		// It is 0 outside the window or when the duration is zero. For example, start 20:00, end
		// 21:00 and now 20:15 give 0.25.
		float result = 0.0f;
		long now = DateHelper.getLongTime(new Date());
		String startDateStr = program.optString("starttime");
		String endDateStr = program.optString("endtime");
		if (startDateStr == null || endDateStr == null) {
			return result;
		}
		Date startDate = DateHelper.dateFromString(startDateStr);
		Date endDate = DateHelper.dateFromString(endDateStr);
		long start = DateHelper.getLongTime(startDate);
		long end = DateHelper.getLongTime(endDate);
		float duration = end - start;
		float passed = now - start;
		if (now >= start && now < end) {
			if (duration > 0) {
				result = passed / duration;
			}
		}

		return result;
	}

	public float getContentProgress() {
		// -1 means no progress applies. Programmes and channels always overwrite it. A VOD item
		// keeps -1 unless it is subscribed, has a non-zero bookmark and has a positive duration.
		float result = -1.0f;
		if (data != null) {
			ContentType type = getContentType(true);
			switch (type) {
				case KProgram :
					result = getContentProgressFromProgram(data);
					break;
				case KChannel:
					if (data.has("currentProgram")) {
						JSONObject program = data.optJSONObject("currentProgram");
						result = getContentProgressFromProgram(program);
					} else {
						result = 0.0f;
					}
					break;
				default:
					if (isSubscribed()) {
						int bookmark = BackendProxy.getInstance().currentProfile.getBookmark(getContentId());
						if (bookmark != 0) {
							float duration = getContentDuration();
							if (duration > 0) {
								// The bookmark and the duration are divided directly, so both must
								// be in the same unit. For example, 1800 over 3600 gives 0.5.
								result = (float)bookmark / duration;
							}
						}
					}
					break;
			}
		}
		return result;
	}

	public String getContentName() {
		if (data != null && data.has("name")) {
			return data.optString("name");
		} else {
			return "";
		}
	}

	public String getContentTitle() {
		String title = "";
		// getContentType returns KMovie or KProgram only when data is non-null, so those branches
		// can read data without a null check.
		ContentType type = getContentType(true);
		try {
			switch (type) {
				case KMovie:
					title = data.getString("name");
					break;
				case KProgram:
					// A programme's title is its channel's name. The programme's own name is used
					// when there is no channelid or the channel lookup fails.
					if (data.has("channelid")) {
						String channelid = data.getString("channelid");
						JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(channelid);
						if (channel != null) {
							title = channel.getString("name");
						} else {
							title = data.getString("name");
						}
					} else {
						title = data.getString("name");
					}
					break;
				default:
					if (data != null) {
						title = data.getString("name");
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title;
	}

	/**
	 * The three checks split records on vodtype and sitcomnum: a movie is 0 and 0, an episode is 0
	 * and positive, and a season is 1 and positive. A missing vodtype counts as -1, and a missing
	 * sitcomnum makes all three false.
	 */
	public boolean isSeason() {
		if (data != null) {
			int vodType = -1;
			try {
				if (data.has("vodtype")) {
					vodType = data.getInt("vodtype");
				}
				if (data.has("sitcomnum")) {
					int sitComNum = data.getInt("sitcomnum");
					return (sitComNum > 0 && vodType == 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return false;
	}

	/**
	 * Requires an isPackage value that reads as the int 1. initImages, by contrast, only checks
	 * whether the key is present.
	 */
	public boolean isPackage() {
		if (data != null && data.has("isPackage")) {
			try {
				int isPackage = data.getInt("isPackage");
				return isPackage == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * isProgram uses the type that counts currentProgram, and isChannel ignores it. A channel
	 * record with a currentProgram therefore answers true to both.
	 */
	public boolean isProgram() {
		return getContentType() == ContentType.KProgram;
	}

	public boolean isChannel() {
		return getActualContentType() == ContentType.KChannel;
	}

	public boolean isMovie() {
		if (data != null) {
			int vodType = -1;

			try {
				if (data.has("vodtype")) {
					vodType = data.getInt("vodtype");
				}
				if (data.has("sitcomnum")) {
					int sitComNum = data.getInt("sitcomnum");
					return (sitComNum == 0 && vodType == 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean isEpisode() {
		if (data != null) {
			int vodType = -1;
			try {
				if (data.has("vodtype")) {
					vodType = data.getInt("vodtype");
				}
				if (data.has("sitcomnum")) {
					int sitComNum = data.getInt("sitcomnum");
					return (sitComNum > 0 && vodType == 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * getContentType maps the type string to these values. KUnknown covers null data, a missing
	 * type key and any unrecognized string.
	 */
	public enum ContentType {
		KMovie,
		KCatchup,
		KProgram,
		KPackage,
		KChannel,
		KUnknown
	}

	public ContentType getContentType() {
		return getContentType(false);
	}

	public ContentType getActualContentType() {
		return getContentType(true);
	}

	/**
	 * ignoreCurrentProgram is a boxed Boolean. A null argument throws NullPointerException once a
	 * channel record with a currentProgram is reached.
	 */
	public ContentType getContentType(Boolean ignoreCurrentProgram) {
		try {
			if (data != null && data.has("type")) {
				String type = data.getString("type");
				if (type.equals("VIDEO_VOD")) {
					return ContentType.KMovie;
				} else if (type.equals("PROGRAM")) {
					return ContentType.KProgram;
				} else if (type.equals("CATCHUP")) {
					return ContentType.KCatchup;
				} else if (type.equals("CHANNEL") || type.equals("VIDEO_CHANNEL")) {
					// Unless told to ignore it, a channel showing a current programme is reported
					// as that programme.
					if (data.has("currentProgram") && !ignoreCurrentProgram) {
						return ContentType.KProgram;
					} else {
						return ContentType.KChannel;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ContentType.KUnknown;
	}


	public String getAudioList() {
		return getLocalizedList("languages");
	}

	/**
	 * Splits the comma list, localizes each code through D.localize, and rejoins with a bare
	 * comma. For example, "en,ar" becomes localize("en") + "," + localize("ar"). A missing key
	 * gives the localized "not_applicable".
	 */
	private String getLocalizedList(String listId) {
		String result = "";

		if (data != null && data.has(listId)) {
			String[] audioArray = data.optString(listId).split(",");
			if (audioArray != null && audioArray.length > 0) {
				int length = audioArray.length;
				for (int i = 0; i < length; i++) {
					String stringToConcat = D.localize(audioArray[i]);
					result += stringToConcat;
					if (i < length - 1) {
						result += ",";
					}
				}
			} else {
				return D.localize("not_applicable");
			}
		} else {
			return D.localize("not_applicable");
		}

		return result;
	}

	public String getSubtitlesList() {
		return getLocalizedList("subtitles");
	}

	/**
	 * Each entry becomes an object with the localized name and the raw code as value. The method
	 * always returns an array, which is empty when the key is missing or blank.
	 */
	public JSONArray getSubtitlesArray() {
		JSONArray subtitles = new JSONArray();

		if (data != null && data.has("subtitles") && !data.optString("subtitles").isEmpty()) {
			String[] subtitlesList = data.optString("subtitles").split(",");
			if (subtitlesList != null) {
				for (String subtitle : subtitlesList) {
					JSONObject subtitleObject = new JSONObject();
					JSONHelper.put(subtitleObject, "name", D.localize(subtitle));
					JSONHelper.put(subtitleObject, "value", subtitle);
					JSONHelper.put(subtitles, subtitleObject);
				}
			}
		}

		return subtitles;
	}

	/**
	 * Builds the same name/value pairs as getSubtitlesArray, but from the languages key.
	 */
	public JSONArray getAudioArray() {
		JSONArray audio = new JSONArray();

		if (data != null && data.has("languages") && !data.optString("languages").equals("")) {
			String[] audioList = data.optString("languages").split(",");
			if (audioList != null) {
				for (String audioObject : audioList) {
					JSONObject audioOb = new JSONObject();
					JSONHelper.put(audioOb, "name", D.localize(audioObject));
					JSONHelper.put(audioOb, "value", audioObject);
					JSONHelper.put(audio, audioOb);
				}
			}
		}

		return audio;
	}

	public String getDirectorsList() {
		try {
			// Names are filtered through displayEnglish, so a list of only Arabic names gives an
			// empty string, not "N/A".
			if (data.has("cast") && data.getJSONObject("cast").has("director")) {
				String directors = data.getJSONObject("cast").getString("director");
				return displayEnglish(directors);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "N/A";
	}

	/**
	 * Uses the same filtering as getDirectorsList, applied to cast.actor.
	 */
	public String getActorsList() {
		try {
			if (data != null && data.has("cast") && data.getJSONObject("cast").has("actor")) {
				String actors = data.getJSONObject("cast").getString("actor");
				return displayEnglish(actors);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "N/A";
	}

	/**
	 * Returns sitcomnum as text for episodes only, and null for everything else.
	 */
	public String getEpisodeNum() {
		if (isEpisode()) {
			return data.optString("sitcomnum");
		}

		return null;
	}

	/**
	 * Reads the first entry of fathervodlist, which is the parent season. An explicit seasonNum is
	 * preferred; otherwise the number is parsed from the parent's name.
	 */
	public String getSeasonNum() {
		String result = "";
		if (isEpisode() || isSeason()) {
			if (data.has("fathervodlist")) {
				JSONArray list = data.optJSONArray("fathervodlist");
				if (list != null && list.length() > 0) {
					JSONObject dic = list.optJSONObject(0);
					if (dic != null) {
						result = dic.optString("seasonNum");

						if (result.isEmpty()) {
							result = extractSeasonNum(dic.optString("name"));
						}

					}
				}
			}
		}

		return result;
	}

	/**
	 * A season returns its own name, and an episode returns its first parent's name.
	 */
	public String getSeasonName() {
		String result = "";

		if (isSeason()) {
			return getContentName();
		}

		if (isEpisode()) {
			if (data != null && data.has("fathervodlist")) {
				JSONArray list = data.optJSONArray("fathervodlist");
				if (list != null && list.length() > 0) {
					JSONObject dic = list.optJSONObject(0);
					if (dic != null) {
						result = dic.optString("name");
					}
				}
			}
		}

		return result;
	}

	public String excludeNameFromSeason(String text) {
		// The text is uppercased before matching, so the result is uppercase too.
		text = text.toUpperCase();

		String[] separatedStr = text.split("SEASON");
		// With no "SEASON", the text is cut before the first S that is followed by a digit. For
		// example, "Lost S2" gives "LOST ", keeping the trailing space.
		if (separatedStr.length == 1) {
			int length = text.length();

			for (int i = 0; i < length; i++) {
				char a = text.charAt(i);

				// The bound on i keeps i + 1 inside the string.
				if (Character.valueOf(a).equals('S') && (i <= length - 2)) {
					char b = text.charAt(i + 1);
					if (Character.isDigit(Character.valueOf(b))) {
						return text.substring(0, i);
					}
				}
			}
		}

		// "Lost Season 2" gives "LOST ". The string "SEASON" alone splits into an empty array,
		// which is why the length check is needed before indexing.
		return separatedStr.length > 0 ? separatedStr[0] : "";
	}

	public String extractSeasonNum(String text) {
		text = text.toUpperCase();

		String[] separatedStr = text.split("SEASON");
		if (separatedStr.length == 1) {
			// handles names such as "game of thrones s8 (...)" => 8
			// or "S8:Revelations" => 8

			int length = text.length();

			for (int i = 0; i < length; i++) {
				char a = text.charAt(i);

				if (Character.valueOf(a).equals('S') && (i <= length - 2)) {
					char b = text.charAt(i + 1);
					if (Character.isDigit(b)) {
						// Takes the text from the S onward, removes parenthesised groups and
						// spaces, then keeps what follows the S. For example, "GAME OF THRONES S8
						// (HD)" becomes "S8" and then "8".
						String seasonNum = text.substring(i, length).replaceAll("\\([^)]*\\)", "").replaceAll(" ", "");

						if (seasonNum != null && seasonNum.length() > 1) {
							String s1 = seasonNum.substring(1, seasonNum.length());
							// Returned only when JSONHelper.isInteger accepts the remainder.
							// "S8:REVELATIONS" fails this check and reaches the digit scan below.
							if (JSONHelper.isInteger(s1)) {
								return s1;
							}
						}

						// Falls back to the one or two digits right after the S. For example,
						// "S12X" gives "12" and "S8:" gives "8".
						if (i <= length - 3) {
							char c = text.charAt(i + 2);

							if (Character.isDigit(c)) {
								return text.substring(i + 1, i + 3);
							} else {
								return text.substring(i + 1, i + 2);
							}
						} else {

							return text.substring(i + 1, i + 2);
						}
					}
				}
			}
		}
		else if (separatedStr.length > 1) {
			// With "SEASON" present, the first non-empty space-separated token after it is
			// returned. For example, "LOST SEASON 3 PART" gives "3".
			separatedStr = separatedStr[1].split(" ");
			for (int i = 0; i < separatedStr.length; i++) {
				if (!separatedStr[i].isEmpty()) {
					return separatedStr[i];
				}
			}
		}

		// Returned when no number is found. This includes text ending in "SEASON", because split
		// drops the empty trailing part.
		return "1";
	}

	/**
	 * return production year for current content
	 */
	public String getYear() {
		if (data != null && data.has("producedate")) {
			try {
				// Returns the text before the first "-". For example, "YYYY-MM-DD" gives "YYYY".
				return data.getString("producedate").split("-")[0];
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * this looksup current channel's running programme information from ContentModel.
	 * 
	 * in case is a channel the programme info exists under data["currentProgram"]
	 * in case is a programme the entire content exists in data[]
	 * 
	 * @return description of the currently running programme
	 */
	public JSONObject getCurrentProgram() {
		if (data == null) {
			return null;
		}
		JSONObject result = null;
		ContentType type = getContentType(true);
		if (type == ContentType.KChannel) {
			//channel exists
			if (hasCurrentProgram()) {
				try {
					result = data.getJSONObject("currentProgram");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (type == ContentType.KProgram) {
			// Any type other than a channel or a programme gives null.
			result = data;
		}
		return result;
	}

	/**
	 * return channel information of current content (programme, channel)
     */
	public JSONObject getChannel() {
		JSONObject channel = null;

		if (data != null) {
			// A channelid lookup takes precedence even on channel records. A channel is returned
			// as itself only when it has no channelid.
			if (data.has("channelid")) {
				channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(JSONHelper.getString(data, "channelid"));
			} else if (getActualContentType() == ContentType.KChannel) {
				channel = data;
			}
		}

		return channel;
	}

	public String getChannelId() {
		String result = "";

		try {
			if (data != null) {
				if (data.has("channelid")) {
					result = data.getString("channelid");
				} else if (getActualContentType() == ContentType.KChannel) {
					// For a channel this is its own id, which getId returns as null when absent.
					result = getId();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A missing rating counts as 0, which getRatingByRatingId shows as "G".
	 */
	public int getRatingId() {
		if (data != null && data.has("ratingid")) {
			return data.optInt("ratingid");
		}

		return 0;
	}

	public String getChannelNo() {
		String no = "";

		try {
			if (data != null) {
				if (getActualContentType() == ContentType.KChannel) {
					// A missing channo throws before the assignment, so the result stays empty.
					no = data.getString("channo");
				} else if (getActualContentType() == ContentType.KProgram) {
					JSONObject channel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(getChannelId());
					if (channel != null) {
						no = channel.getString("channo");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return no;
	}

	public boolean hasCurrentProgram() {
		if (data == null) {
			return false;
		}

		return data.has("currentProgram");
	}

	public boolean isCatchupProgram() {
		if (data == null) {
			return false;
		}

		if (getContentType(true).equals(ContentType.KProgram)) {
			try {
				// True only for programmes whose end time has already passed.
				Date endDate = DateHelper.dateFromString(data.getString("endtime"));
				if (endDate.before(new Date())) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean isFutureProgram() {
		if (data == null) {
			return false;
		}

		if (getContentType(true).equals(ContentType.KProgram)) {
			try {
				Date startDate = DateHelper.dateFromString(data.getString("starttime"));
				if (startDate.after(new Date())) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Filled by getLiveProgram. nowDate holds the real current time, not the shifted one.
	 */
	public class LiveProgram
	{
		public Date startDate;
		public Date endDate;
		public Date nowDate;
		public boolean isTSTV;
	}

	public LiveProgram getLiveProgram()
	{
		return getLiveProgram(0);
	}

	/**
	 * timeshiftPosition is in milliseconds and is subtracted from the current time. For example,
	 * with start 20:00, end 21:00, now 20:30 and a shift of 2700000 ms, the shifted time is 19:45,
	 * so the result is null.
	 */
	public LiveProgram getLiveProgram(long timeshiftPosition) {
		LiveProgram program = new LiveProgram();
		JSONObject currentProgram = getCurrentProgram();
		if (currentProgram == null) {
			return null;
		}
		Date startDate = DateHelper.dateFromString(JSONHelper.getString(currentProgram, "starttime"));
		Date endDate = DateHelper.dateFromString(JSONHelper.getString(currentProgram, "endtime"));
		if (startDate == null || endDate == null) { // no start or end date
			return null;
		}

		Date nowDate = new Date();

		long start = startDate.getTime();
		long end = endDate.getTime();
		long now = nowDate.getTime() - timeshiftPosition;
		if (now >= start && now < end) {// the shifted time lies within the current program
			program.startDate = startDate;
			program.endDate = endDate;
			program.nowDate = nowDate;
			program.isTSTV = isTSTV();
		} else {
			return null;
		}

		return program;
	}

	public boolean isTSTV() {
		// Needs an ispltv key whose value is 1.
		return (data != null && data.has("ispltv") && data.optInt("ispltv") == 1);
	}

	public boolean isTVOD() {
		return (data != null && data.has("istvod") && data.optInt("istvod") == 1);
	}

	/**
	 * Channels always count as live. Programmes count only while the current time lies strictly
	 * between start and end.
	 */
	public boolean isLive() {
		if (data == null) {
			return false;
		}
		ContentType type = getContentType(true);
		if (type.equals(ContentType.KChannel)) {
			return true;
		}
		else if (type.equals(ContentType.KProgram)) {
			try {
				Date startDate = DateHelper.dateFromString(data.getString("starttime"));
				Date endDate = DateHelper.dateFromString(data.getString("endtime"));
				if (startDate != null && endDate != null) {
					Date date = new Date();
					if (startDate.before(date) && endDate.after(date))
						return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getIntroText() {
		if (data == null) {
			return "";
		}
		try {
			if (data.has("introduce")) {
				return data.getString("introduce");
			} else {
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getTrueType() {
		String type = "";
		if (data != null && data.has("type")) {
			try {
				type = data.getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return type;
	}

	/**
	 * Returns a localized label. Movie records are split further into series, episode or movie,
	 * and KUnknown yields an empty string.
	 */
	public String getResultType() throws JSONException {
		ContentType type = getContentType(true);
		String title = "";
		switch (type) {
			case KMovie:
				if (isSeason()) {
					title = D.localize("series");
				} else if (isEpisode()) {
					title = D.localize("episode");
				} else {
					title = D.localize("movie");
				}
				break;
			case KProgram:
				title = D.localize("program");
				break;
			case KChannel:
				title = D.localize("channel");
				break;
			case KCatchup:
				title = D.localize("catchup");
				break;
		}
		return title;
	}

	/**
	 * get content price text, price string is formatted to QR xxx
	 * @return example: QR 20
	 */
	public String getQRPrice() {
		String price = "";

		if (data == null) {
			return price;
		}

		int p = 0;

		try {
			if (data.has("price")) {
				// A price that cannot be read as an int leaves p at 0, so the text becomes "QR 0".
				p = data.getInt("price");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		price = "QR " + p;

		// When the price key is missing, the result is an empty string rather than "QR 0".
		if (!data.has("price")) {
			price = "";
		}

		return price;
	}

	public String getPackagePrice() {
		String price = "";

		if (data == null) {
			return price;
		}

		float p = 0;

		try {
			if (data.has("price")) {
				// The stored value is treated as hundredths. Because p is a float, 2550 becomes
				// 25.5, and the result is "QAR 25.50".
				p = data.getInt("price");
				p = p / 100;

				price = String.format("%.2f", p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If getInt fails, the number part is left blank, giving "QAR " with nothing after it.
		price = "QAR " + price;

		if (!data.has("price")) {
			price = "";
		}

		return price;
	}

	/**
	 * get content price text, price string is formatted to xxx QAR
	 * @return example: 20 QAR
	 */
	public String getPriceText() {
		String price = "";

		if (data == null) {
			return price;
		}

		float p = 0 ;
		try {
			if (data.has("price")) {
				// Unlike getPackagePrice, the value is not divided by 100. A price of 20 gives
				// "20.00" followed by the localized currency word.
				p = data.getInt("price");
				// A price of -1 gives an empty string.
				if (p == -1.0f) {
					return price;
				}

				price = String.format("%.2f", p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (price != null && data.has("price")) {
			price = price + " " + D.localize("qar");
		} else {
			price = "";
		}

		return price;
	}



	/**
	 * returns rent date text for header purchased movie
	 */
	public String getRentDate() {
		if ((data != null && data.has("ordertime"))) {
			String rentDateString = data.optString("ordertime");

			if (rentDateString != null) {
				// ordertime is shown as day and month, with the year added only when it differs
				// from the current year. SimpleDateFormat uses the default locale and time zone.
				Date rentDate = DateHelper.dateFromString(rentDateString);
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				Calendar cal = Calendar.getInstance();
				cal.setTime(rentDate);
				int rentYear = cal.get(Calendar.YEAR);
				String pattern = "dd MMM";
				if (rentYear != currentYear) {
					pattern = "dd MMM yyyy";
				}

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
				return simpleDateFormat.format(rentDate);
			}
		}

		return "";
	}

	public String getGenreText() {
		String text = "";
		if (data == null) {
			return text;
		}
		if (data.has("genres")) {
			// Entries are rejoined with ", " without trimming. For example, "Drama,Comedy" gives
			// "Drama, Comedy".
			String[] actualGenres = data.optString("genres").split(",");
			if (actualGenres.length > 0) {
				for (int i = 0; i < actualGenres.length - 1; i++) {
					text += actualGenres[i] + ", ";
				}
				text += actualGenres[actualGenres.length - 1];
			}
		}
		return text;
	}

	public int getImdbScore() {
		int imdbScore = 0;

		try {
			if (data.has("imdbScore")) {
				// Returns 0 when the key is absent or not an int.
				imdbScore = data.getInt("imdbScore");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return imdbScore;
	}

	public String getStartTimeString() {
		try {
			if (data != null && data.has("starttime")) {
				return data.getString("starttime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public Date getStartDate() {
		// Returns null rather than parsing when there is no starttime.
		if (!getStartTimeString().isEmpty()) {
			return DateHelper.dateFromString(getStartTimeString());
		}

		return null;
	}

	public String getEndTimeString() {
		try {
			if (data != null && data.has("endtime")) {
				return data.getString("endtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public Date getEndDate() {
		return DateHelper.dateFromString(getEndTimeString());
	}

	/**
	 * Reads the recording status from the status key, with 0 as the default.
	 */
	public int getPVRStatus() {
		int result = 0;

		try {
			if (data != null && data.has("status")) {
				return data.getInt("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getPVRName() {
		String result = "";

		try {
			if (data != null && data.has("pvrName")) {
				return data.getString("pvrName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public String getPVRDate() throws JSONException {
		if (data != null) {
			new DateHelper();
			// Uses the beginTime and endTime keys, not the programme's starttime and endtime.
			Date startDate = DateHelper.dateFromString(getPVRStart());
			Date endDate = DateHelper.dateFromString(getPVREnd());

			// The quoted ' | ' is literal text in the pattern. The result looks like "dd MMM yyyy
			// | HH:mm - HH:mm".
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy ' | ' HH:mm");
			SimpleDateFormat endDateFormat = new SimpleDateFormat("HH:mm");
			return dateFormat.format(startDate) + " - " + endDateFormat.format(endDate);
		}

		return "";
	}

	public String getPVRStart() {
		try {
			if (data != null && data.has("beginTime")) {
				return data.getString("beginTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getPVREnd() {
		try {
			if (data != null && data.has("endTime")) {
				return data.getString("endTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getDeviceId() {
		try {
			if (data != null && data.has("deviceId")) {
				return data.getString("deviceId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns the first programme whose startDate to endDate range contains start, with both ends
	 * inclusive. A matching entry without starttime gives an empty string and stops the search. An
	 * entry missing startDate aborts the loop with an empty string.
	 */
	public String getCurrentProgramTitleWithDates(long start) {
		String result = "";

		if (data != null && data.has("programs")) {
			try {
				JSONArray programmes = data.getJSONArray("programs");
				for (int i = 0; i < programmes.length(); i++) {
					JSONObject dic = programmes.getJSONObject(i);
					Long startDate = dic.getLong("startDate");
					Long endDate = dic.getLong("endDate");
					if (start >= startDate && start <= endDate) {
						if (dic.has("starttime")) {
							String beginTime = dic.getString("starttime");
							String endTime = dic.getString("endtime");
							// Both times are parsed with the yyyyMMddHHmmss pattern. The result is
							// "begin-end | name".
							result = DateHelper.getTime(beginTime, "yyyyMMddHHmmss") + "-" +
									DateHelper.getTime(endTime, "yyyyMMddHHmmss") + " | " +
									dic.getString("name");
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	public Long getProgramStartDate() {
		if (data != null) {
			try {
				// Returns null when data is null or has no starttime.
				return DateHelper.toLongDate(data.getString("starttime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public Long getProgramEndDate() {
		if (data != null) {
			try {
				return DateHelper.toLongDate(data.getString("endtime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public JSONArray getContentPrograms() {
		if (data != null && data.has("programs")) {
			try {
				return data.getJSONArray("programs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * keeps the non-arabic names of the comma delimited list and joins them with ", ".
	 * 
	 * @param list anything comma delimited
	 * @return empty when no non-arabic name is found
	 */
	public String displayEnglish(String list) {
		// Names are not trimmed. For example, "A, B" splits into "A" and " B", which rejoin as "A,
		// B".
		String[] names = list.split(",");

		ArrayList<String> englishArray = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];

			if (!Tools.isArabic(name)) {
				englishArray.add(name);
			}
		}
		//return only english
		if (englishArray.size() > 0) {
			return TextUtils.join(", ", englishArray);
		} else {
			return "";
		}
	}

	/**
	 * Like getContentId, but it checks the key first, so a missing id gives null without printing
	 * an exception.
	 */
	public String getId() {
		String result = null;
		if (data != null && data.has("id")) {
			try {
				result = data.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String getProgramId() {
		return "";
	}

	public boolean isSVOD() {
		if (data == null) {
			return false;
		}

		//categoryIds
		JSONArray categories = data.optJSONArray("categoryIds");
		if (categories == null || categories.length() == 0) {
			return false;
		}

		int clubsLength = categories.length();
		CategoriesManager categoriesManager = BackendProxy.getInstance().mCategoriesManager;
		for(int i = 0; i < clubsLength; i++) {
			String categoryId = categories.optString(i);
			if (categoryId != null) {
				// The record is SVOD as soon as any one category is a club according to
				// CategoriesManager.
				if (categoriesManager.isInClubs(categoryId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A season returns its own id, and an episode returns its first parent's vodid. Anything else
	 * gives null.
	 */
	public String getSeasonId() {
		if (isSeason()) {
			if (data != null && data.has("id")) {
				try {
					return data.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		if (isEpisode()) {
			if (data != null && data.has("fathervodlist")) {
				try {
					JSONArray fathers = data.getJSONArray("fathervodlist");
					if (fathers != null && fathers.length() > 0) {
						JSONObject dic = fathers.getJSONObject(0);
						if (dic != null && dic.has("vodid")) {
							return dic.getString("vodid");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	public void setupLivePlaybackUrl() {
		currentPlaybackUrl = null;

		try {
			JSONObject actualChannel = null;
			// A channel with a currentProgram counts as a programme here, so its channel is
			// fetched again by its own id through getChannelId.
			ContentType type = getContentType(false);

			if (type == ContentType.KChannel) {
				actualChannel = data;
			} else if (type == ContentType.KProgram) {
				actualChannel = BackendProxy.getInstance().mChannelsManager.getGlobalChannelById(this.getChannelId());
			}

			if (actualChannel != null && actualChannel.has("playurl")) {
				String urlText = actualChannel.getString("playurl");
				currentPlaybackUrl = urlText;

				if (urlText != null) {
					Date now = new Date();
					// The time is two hours before now, minus the default zone's raw offset, which
					// leaves out daylight saving. It is sent alongside timezone=UTC in the query.
					Date dateTime = new Date(now.getTime() - (3600 * 1000 * 2) - (TimeZone.getDefault().getRawOffset()));
					String timeShift =  DateHelper.stringFromDate(dateTime) + "-";

					String timeShiftUrl = null;
					// playurl may hold several URLs separated by "|". The first one containing
					// "servicetype=2" after its first character gets timezone and playseek
					// appended. If none matches, the first URL is used as is.
					String[] urls = urlText.split("\\|");
					for (String url : urls) {
						if (url.indexOf("servicetype=2") > 0) {
							timeShiftUrl = url + "&timezone=UTC&playseek=" + timeShift;
							break;
						}
					}

					if (timeShiftUrl == null) {
						currentPlaybackUrl = urls[0];
					} else {
						currentPlaybackUrl = timeShiftUrl;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String[] getGenres() {
		if (data.has("genres")) {
			try {
				String[] genres = data.getString("genres").split(",");
				if (genres != null) {
					return genres;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns the first categoryIds entry, or an empty string when there is none.
	 */
	public String getCategoryId() {
		if (data != null && data.has("categoryIds")) {
			JSONArray array = data.optJSONArray("categoryIds");
			if (array != null && array.length() > 0) {
				return array.optString(0);
			}
		}
		return "";
	}

	public boolean isNPVR() {
		return (data != null && data.has("isnpvr") && data.optInt("isnpvr") == 1);
	}

	public boolean isNPVRPackage() {
		return (data != null && data.has("isNPVRPackage") && data.optInt("isNPVRPackage") == 1);
	}

	/**
	 * The next four getters return an empty string for a missing key and null only when data is
	 * null.
	 */
	public String getServiceId() {
		if (data != null) {
			return data.optString("priceobjectid");
		}
		return null;
	}

	public String getServiceType() {
		if (data != null) {
			return data.optString("priceobjecttype");
		}
		return null;
	}

	public String getContinuable() {
		if (data != null) {
			return data.optString("continueable");
		}
		return null;
	}

	/**
	 * Reads the camel-case "rentPeriod" text, which is a different key from the int "rentperiod"
	 * used by getReadableRentingPeriod.
	 */
	public String getRentPeriod() {
		if (data != null) {
			return data.optString("rentPeriod");
		}
		return null;
	}

	public String getChannelName() {
		String channelName = "";
		// A channel with a currentProgram passes isChannel, so it takes the first branch.
		if (isChannel() && data != null && data.has("name")) {
			channelName = data.optString("name");
		} else if (isProgram()) {
			JSONObject channel = getChannel();
			if (channel != null && channel.has("name")) {
				channelName = channel.optString("name");
			}
		}
		return channelName;
	}

	public String getChannelNameNum() {
		if (data == null) {
			return "";
		}
		String channelName = getChannelName();
		String channelNum = getChannelNo();

		// Returns the channel number, a dot and a space, then the name. For example, "5. News";
		// when both are missing, the result is ". ".
		return channelNum.concat(". ").concat(channelName);
	}

	public boolean isEnableOnlinePurchase() {
		return (data != null && data.has("isEnableOnlinePurchase") && data.optInt("isEnableOnlinePurchase") == 1);
	}

	public boolean supportWatchAndBuy() {
		ContentType type = getActualContentType();
		switch (type) {
			case KChannel:
				// Channels read the preview flag from their own record. Other content reads it
				// from the resolved channel. Subscribed content never qualifies.
				if (!isSubscribed() && data != null && data.has("previewenable") && data.optInt("previewenable") == 1) {
					return true;
				}
				break;
			default:
				JSONObject channel = getChannel();

				if (!isSubscribed() && channel != null && channel.has("previewenable") && channel.optInt("previewenable") == 1) {
					return true;
				}
		}

		return false;
	}

	/**
	 * Both preview values default to 0 when the key is absent.
	 */
	public int getChannelPreviewLength() {
		if (data != null && data.has("previewlength")) {
			return data.optInt("previewlength");
		}

		return 0;
	}

	public int getChannelPreviewCount() {
		if (data != null && data.has("previewcount")) {
			return data.optInt("previewcount");
		}

		return 0;
	}

	//recorderContent
	public boolean hasRecorderContent() {
		return (data != null && data.has("recorderContent"));
	}

	/**
	 * True when the recorder's endTime falls before the programme's endtime.
	 */
	public boolean isContentRecorded() {
		if (data != null && data.has("recorderContent")) {
			Date endDate = getEndDate();
			Date recorderEndDate = DateHelper.dateFromString(data.optJSONObject("recorderContent").optString("endTime"));
			if (recorderEndDate.getTime() < endDate.getTime()) {
				return true;
			}
		}

		return false;
	}

	public JSONObject getRecorder() {
		if (data != null && data.has("recorderContent")) {
			return data.optJSONObject("recorderContent");
		}

		return null;
	}

	public String getRecorderMediaId() {
		if (hasRecorderContent() && getRecorder() != null && getRecorder().has("mediaId")) {
			return getRecorder().optString("mediaId");
		}
		return null;
	}

	public String getRecorderBeginTime() {
		if (hasRecorderContent() && getRecorder() != null && getRecorder().has("beginTime")) {
			return getRecorder().optString("beginTime");
		}
		return null;
	}

	public String getRecorderEndTime() {
		if (hasRecorderContent() && getRecorder() != null && getRecorder().has("endTime")) {
			return getRecorder().optString("endTime");
		}
		return null;
	}

	/**
	 * Changes the nested recorderContent object in place, which getSubTitleForContentDetails and
	 * isContentRecorded read later.
	 */
	public void setRecorderEndTime(String endTime) {
		if (hasRecorderContent() && getRecorder() != null) {
			JSONHelper.put(getRecorder(), "endTime", endTime);
		}
	}

	/**
	 * get programme name for given content
     */
	public String getProgramName() {
		String text = "";

		// Prefers the current programme's name, then the resolved channel's name. For PROGRAM
		// records, the record's own name is tried first.
		if (data != null && data.has("currentProgram")) {
			JSONObject program = data.optJSONObject("currentProgram");
			if (program != null && !program.optString("name").isEmpty()) {
				text = program.optString("name");
			} else {
				JSONObject channel = getChannel();
				if (channel != null) {
					text = channel.optString("name");
				}
			}
		} else if (data != null && data.has("type") && "PROGRAM".equals(data.optString("type"))) {
			text = data.optString("name");

			if (text.isEmpty()) {
				JSONObject channel = getChannel();
				if (channel != null) {
					text = channel.optString("name");
				}
			}
		}
		return text;
	}

	/**
	 * return the programme type of the current programme
     */
	public String getProgramType() {

		// Returns programType from the current programme, or an empty string without one.
		if (data != null && data.has("currentProgram")) {
			try {
				JSONObject program = data.getJSONObject("currentProgram");
				return program.optString("programType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * return start date and end date of programme
     */
	public String getStartEndDateLabel() {
		if (data == null) { return ""; }

		try {
			JSONObject item;

			// Uses the current programme's times when there is one, otherwise the record's own
			// times, formatted as "HH:mm - HH:mm".
			if (data.has("currentProgram")) {
				item = data.getJSONObject("currentProgram");
			} else {
				item = data;
			}

			String startTime = item.optString("starttime");
			String endTime = item.optString("endtime");

			if (startTime == null || endTime == null) return "";

			Date start = DateHelper.dateFromString(startTime);
			Date end = DateHelper.dateFromString(endTime);

			return DateHelper.formatTime(start, "HH:mm") + " - " + DateHelper.formatTime(end, "HH:mm");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public float getLiveProgress() {
		float percent = 0.0f;

		if (data != null && data.has("currentProgram")) {
			try {
				JSONObject program = data.getJSONObject("currentProgram");

				String startTime = program.optString("starttime");
				String endTime = program.optString("endtime");
				if (startTime == null || endTime == null) return 0;

				Date start = DateHelper.dateFromString(startTime);
				Date end = DateHelper.dateFromString(endTime);

				// Unlike getContentProgressFromProgram, the result is not clamped. Before the
				// start it is negative, and after the end it is above 1; for example, 20:00 to
				// 21:00 at 21:30 gives 1.5.
				float diff = end.getTime() - start.getTime();
				diff = diff / 1.0f;
				Date now = new Date();

				float passed = now.getTime() / 1.0f - start.getTime();
				passed = passed / 1.0f;

				return passed / diff;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return percent;
	}

	public String getRatingByRatingId() {
		String rating = "G";

		// 0 maps to G, 1 to PG, 2 to +13 and 3 to +15. Any other id, including 4, shows NR.
		switch (getRatingId()) {
			case 0:
				rating = "G";
				break;
			case 1:
				rating = "PG";
				break;
			case 2:
				rating = "+13";
				break;
			case 3:
				rating = "+15";
				break;
			case 4:
				rating = "NR";
				break;
			default:
				rating = "NR";
		}

		return rating;
	}

	public boolean hasMediaFiles() {
		// The local variable shadows the field so that a season can check its current episode
		// instead.
		JSONObject data = this.data;
		if (isSeason() && getCurrentEpisode() != null) {
			data = getCurrentEpisode();
		}

		return (data != null && data.has("mediafiles") && data.optJSONArray("mediafiles") != null && data.optJSONArray("mediafiles").length() > 0);
	}

	public boolean hasClipFiles() {
		JSONObject data = this.data;
		if (isSeason() && getCurrentEpisode() != null) {
			data = getCurrentEpisode();
		}

		return (data != null && data.has("clipfiles") && data.optJSONArray("clipfiles") != null && data.optJSONArray("clipfiles").length() > 0);
	}

	public String getDisplayDuration() {
		String text = D.localize("duration_minutes");
		LiveProgram program = getLiveProgram();

		if (program != null) {
			if (program.startDate != null && program.endDate != null) {
				// For a live programme, the duration is the whole minutes between start and end.
				// For example, a 20:00 to 21:30 slot gives 90.
				long durationMinutes = (int) ((program.endDate.getTime() - program.startDate.getTime()) / 60000.0f);
				text = text.replace("$minutes", String.valueOf(durationMinutes));
			}
		} else {
			if (hasMediaFiles()) {
				// Otherwise the first media file's elapsetime is treated as seconds and truncated
				// to minutes, so 5430 gives 90. Without media files, "--" is used.
				JSONArray array = (isSeason() && getCurrentEpisode() != null ? getCurrentEpisode() : data).optJSONArray("mediafiles");
				if (array != null && array.length() > 0) {
					JSONObject object = array.optJSONObject(0);
					if (object != null) {
						long duration = object.optInt("elapsetime");
						duration = (int)(duration / 60.0f);
						text = text.replace("$minutes", String.valueOf(duration));
					}
				}
			} else {
				text = text.replace("$minutes", "--");
			}
		}

		return text;
	}

    public String getForeignSn() {
        // Returns null, not an empty string, when foreignsn is absent.
        if (data != null && data.has("foreignsn")) {
            return data.optString("foreignsn");
        }

        return null;
    }
}

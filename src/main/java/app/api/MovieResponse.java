/*
 * Holds the fields of a movie lookup reply parsed from JSON text. The no-argument constructor
 * gives an empty instance with blank strings, a zero id and replay off.
 */
package app.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieResponse implements Serializable {
	private String streamUrl;
	private String returnCode;
	private String title;
	private int cstId;
	private String coverUrl;
	private String downloadJson;
	private String licenseUrl;
	private boolean replay;
	private String monitoringInfo;
	
	public MovieResponse() {
		streamUrl = "";
		returnCode = "";
		downloadJson = "";
		licenseUrl = "";
		replay = false;
		title = "";
		cstId = 0;
		coverUrl = "";
		monitoringInfo = "";
	}
	
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	
	public int getCstId() {
		return this.cstId;
	}
	
	public String getDownloadJson() {
		return this.downloadJson;
	}
	
	public boolean isReplay() {
		return this.replay;
	}
	
	public String getLicenseUrl() {
		return this.licenseUrl;
	}
	
	public String getMonitoringInfo() {
		return monitoringInfo;
	}
	
	public String getReturnCode() {
		return returnCode;
	}
	
	public String getTitle() {
		return title;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
	
	/**
	 * Url, ReturnCode.Code, CoverUrl, CstId, Title, IsReplay and MonitoringInfo are required, and
	 * a missing one makes its getter throw JSONException out of the constructor. Download and
	 * LicenseUrl are optional; when absent or null they stay null here rather than empty, because
	 * only the other constructor sets the blank defaults.
	 */
	public MovieResponse (String jsonString) throws JSONException
	{
		JSONObject jsonResult = new JSONObject(jsonString);
		streamUrl = jsonResult.getString("Url");
		JSONObject returnCodeJson  = jsonResult.getJSONObject("ReturnCode");
		this.returnCode = returnCodeJson.getString("Code");
		// The Download object is kept as its JSON text.
		if (!jsonResult.isNull("Download")) {this.downloadJson = jsonResult.getJSONObject("Download").toString();  }
		if (!jsonResult.isNull("LicenseUrl")) {this.licenseUrl = jsonResult.getString("LicenseUrl"); }
		this.coverUrl	= jsonResult.getString("CoverUrl"); 
		this.cstId = jsonResult.getInt("CstId");
		this.title = jsonResult.getString("Title");
		this.replay = jsonResult.getBoolean("IsReplay");
		this.monitoringInfo = jsonResult.getString("MonitoringInfo");
	}
}

/*
 * Uploads one local file to a remote host as a multipart POST to the /remoting/fileUpload path,
 * and returns the part of the reply text after its first colon. The constructor fixes the file,
 * host, port, time-to-live value and whether to use HTTPS. Each upload call builds its own HTTP
 * client, using the SSL context from GlobalTrustConf when secured, and closes that client before
 * returning.
 */
package com.torlelin.cloudagent.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class UploadFileLogic {

	private static Logger _log = Logger.getLogger(UploadFileLogic.class);

	private File fileToUpload;
	private String hostname;
	private int port;
	/**
	 * Sent as the decimal text of the "timeout" form field.
	 */
	private long fileTtl;
	private boolean secured;

	public UploadFileLogic(File fileToUpload, String hostname, int port,
			long fileTtl, boolean secured) {
		this.fileToUpload = fileToUpload;
		this.hostname = hostname;
		this.port = port;
		this.fileTtl = fileTtl;
		this.secured = secured;
	}

	/**
	 * Any status other than 200 raises a RuntimeException that carries the reply body when one
	 * exists. On success the body is cut after its first colon: "id:42" gives "42". A reply with
	 * no colon, or one whose only colon is its last character, is returned whole.
	 */
	public String upload() throws IOException {
		// build url
		String scheme = !secured ? "http" : "https";
		String uploadUrl = scheme + "://" + hostname + ":" + port
				+ "/remoting/fileUpload";
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		if (secured) {
			httpClientBuilder.setSslcontext(GlobalTrustConf.instance()
					.getSslContext());
		}
		CloseableHttpClient httpclient = httpClientBuilder.build();
		HttpPost httppost = new HttpPost(uploadUrl);

		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
				.create();
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		try {
			// Both text parts use a multipart content type with UTF-8 as the charset; any failure
			// while building them is rethrown as an unchecked exception.
			ContentType contentType = ContentType.create("multipart",
					Charset.forName("UTF-8"));
			multipartEntityBuilder.addPart("name",
					new StringBody(fileToUpload.getName(), contentType));
			multipartEntityBuilder.addPart("timeout",
					new StringBody(String.valueOf(fileTtl), contentType));
		} catch (Exception e) {
			throw new RuntimeException("UTF-8 Unsupported....", e);
		}

		FileBody bin = new FileBody(fileToUpload);
		multipartEntityBuilder.addPart("fileData", bin);
		httppost.setEntity(multipartEntityBuilder.build());

		HttpResponse response;
		_log.info("Uploading file " + fileToUpload);
		// The client and its connection pool serve this one upload and are closed with it.
		try (httpclient) {
			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			if (response.getStatusLine().getStatusCode() != 200) {
				if (resEntity != null) {
					String msg = EntityUtils.toString(resEntity, "UTF-8");
					_log.error("Uploading file error " + msg);
					throw new RuntimeException("Could not upload file : "
							+ msg);
				}
				throw new RuntimeException("Could not upload file.");
			} 
			// A 200 reply body is decoded with the default charset of EntityUtils, while an error
			// body is read as UTF-8.
			String result = EntityUtils.toString(resEntity);
			int i = result.indexOf(":");
			if (i > -1 && i < result.length() - 1) {
				result = result.substring(i + 1);
			}
			return result;
		}
	}

}

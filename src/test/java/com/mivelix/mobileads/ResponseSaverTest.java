/*
 * Checks ResponseSaver's grants. A save writes last_response_for_unit only after
 * setAllowedToSave(true), and that save uses the grant up. A load returns the object only after
 * setAllowedToLoad(true). Because the write is asynchronous, the test polls the file through
 * ObjectSaveLoadHandler. A second test builds image and script ad data through their factories and
 * checks that RequestData.clone copies the ad unit and the cookies apart from the original.
 */
package com.mivelix.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.mivelix.mobileads.data.CookieHolder;
import com.mivelix.mobileads.data.CreativeDataType;
import com.mivelix.mobileads.data.DestinationType;
import com.mivelix.mobileads.data.ImageAdData;
import com.mivelix.mobileads.data.RequestData;
import com.mivelix.mobileads.data.ResponseBean;
import com.mivelix.mobileads.data.ScriptAdData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseSaverTest {

	@Test
	public void savesOncePerGrantThenLoadsAndDeletes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResponseSaver<ResponseBean> saver = new ResponseSaver<>(app, "unit");
		// The saver's file for ad unit unit, under the app's files directory.
		File file = new File(app.getFilesDir(), "last_response_for_unit");

		saver.saveLastResponse(new ResponseBean());
		assertFalse("saved without a grant", file.exists());

		ObjectSaveLoadHandler<ResponseBean> reader = new ObjectSaveLoadHandler<>(app, file.getName());
		saver.setAllowedToSave(true);
		saver.saveLastResponse(new ResponseBean());
		// The grant is spent as soon as the save is asked for, before the write finishes.
		assertFalse(saver.isAllowedToSave());
		CreativeServer.await(() -> reader.load() != null);
		saver.deleteLastResponse();
		// A save on the spent grant must not recreate the deleted file; the 200 ms sleep gives a
		// stray asynchronous write time to appear.
		saver.saveLastResponse(new ResponseBean());
		Thread.sleep(200);
		assertFalse("saved twice on one grant", file.exists());

		saver.setAllowedToSave(true);
		saver.saveLastResponse(new ResponseBean());
		CreativeServer.await(() -> reader.load() != null);
		// The file exists, yet a load without the load grant still returns null.
		assertNull("loaded without a grant", saver.loadLastResponse());
		saver.setAllowedToLoad(true);
		assertEquals(ResponseBean.class, saver.loadLastResponse().getClass());

		saver.deleteLastResponse();
		assertFalse(file.exists());
		assertNull(saver.loadLastResponse());
	}

	@Test
	public void factoriesAndRequestCloneBuildAdData() {
		ImageAdData image = ImageAdDataFactory.createImageAdData("http://i/a.png", "http://d", DestinationType.WebSite);
		assertEquals(CreativeDataType.Image, image.creativeDataType);
		assertEquals("http://i/a.png", image.imageUrl);
		ScriptAdData script = ScriptAdDataFactory.createScriptAdData("<script/>");
		assertEquals(CreativeDataType.Script, script.creativeDataType);
		assertEquals("<script/>", script.data);

		RequestData request = new RequestData();
		request.setAdUnit("unit");
		request.getData().setCookie(new CookieHolder[] { new CookieHolder() });
		RequestData copy = request.clone();
		copy.setAdUnit("other");
		assertEquals("unit", request.getAdUnit());
		// The clone's cookie array holds new CookieHolder objects, not the originals.
		assertNotSame(request.getData().getCookie()[0], copy.getData().getCookie()[0]);
	}
}

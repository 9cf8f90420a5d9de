/*
 * Checks the four record serializers in both directions, plus the output forms for scores. The
 * text form is comma-separated key=value pairs, with the type tag first and reserved characters
 * percent-escaped. One JSON form nests the fields under the record name, and the other wraps the
 * encrypted text under er. The encrypted forms are checked by decoding them with AnalyticsServer,
 * built from the same key and secret that setUp gives Utils.
 */
package com.mivelix.dataserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.mivelix.sdk.SdkTestSupport;
import com.mivelix.sdk.Utils;
import com.mivelix.sdk.data.InstallData;
import com.mivelix.sdk.data.MessageData.EncodingType;
import com.mivelix.sdk.data.ScoreData;
import com.mivelix.sdk.data.SessionData;
import com.mivelix.sdk.data.UpdateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class DataSerializerTest {

	@Before
	public void setUp() {
		// Encryption keys come from the secret set here, so this has to run before any encrypted
		// form is made.
		Utils.setApiKey(SdkTestSupport.KEY, SdkTestSupport.SECRET);
	}

	private static ScoreData score() {
		ScoreData data = new ScoreData();
		data.userName = "a,b=c|d";
		data.installUid = "uid";
		data.game = 7;
		data.mode = 2;
		// A value above the int range checks that the major value survives as a long in every
		// form.
		data.valueMajor = 10_000_000_000L;
		data.valueMinor = 5;
		data.hash = "ab12";
		data.platform = 1;
		return data;
	}

	@Test
	public void textFormRoundTripsWithEscapedValues() {
		ScoreDataSerializer serializer = new ScoreDataSerializer();
		String text = serializer.SerializeData(score(), EncodingType.RawString);
		// Comma, equals and bar become %2C, %3D and %7C, so the name cannot split the pairs, and
		// it reads back unchanged.
		assertEquals("t=r,n=a%2Cb%3Dc%7Cd,iu=uid,g=7,m=2,v=10000000000,v2=5,h=ab12,p=1", text);
		ScoreData back = (ScoreData) serializer.getFromString(text);
		assertEquals("a,b=c|d", back.userName);
		assertEquals(10_000_000_000L, back.valueMajor);
		assertEquals("ab12", back.hash);

		InstallData install = new InstallData();
		install.installUid = "uid";
		install.referrer = "utm=x,y";
		install.screenDensity = 1.5f;
		InstallDataSerializer installSerializer = new InstallDataSerializer();
		String installText = installSerializer.getDataAsString(install);
		// Null fields such as pn are written as the word null, and ipn and dui are left out
		// entirely; the null installer package name still reads back as null.
		assertTrue(installText, installText.startsWith("t=i,iu=uid,pn=null,abs=null"));
		assertTrue(installText, !installText.contains(",ipn=") && !installText.contains(",dui="));
		InstallData installBack = (InstallData) installSerializer.getFromString(installText);
		assertEquals("utm=x,y", installBack.referrer);
		assertEquals(1.5f, installBack.screenDensity, 0f);
		assertNull(installBack.installerPackageName);

		SessionData session = new SessionData();
		session.sessionUid = "s";
		session.timeZoneOffsetMin = -300;
		session.location = "1.5;-2.0;3.0";
		SessionData sessionBack = (SessionData) new SessionDataSerializer()
				.getFromString(new SessionDataSerializer().getDataAsString(session));
		assertEquals(-300, sessionBack.timeZoneOffsetMin);
		assertEquals("1.5;-2.0;3.0", sessionBack.location);

		UpdateData update = new UpdateData();
		update.appVersionCode = 3;
		update.unityVersion = "2022.3";
		UpdateData updateBack = (UpdateData) new UpdateDataSerializer()
				.getFromString(new UpdateDataSerializer().getDataAsString(update));
		assertEquals(3, updateBack.appVersionCode);
		assertEquals("2022.3", updateBack.unityVersion);
	}

	@Test
	public void emptyOrMalformedTextReadsBack() {
		assertNull(new InstallDataSerializer().getFromString(""));
		assertNull(new SessionDataSerializer().getFromString(null));
		// The stray pieces junk and x=y=z do not stop g=4 from being read, and the empty n= gives
		// a null name.
		ScoreData data = (ScoreData) new ScoreDataSerializer().getFromString("t=r,n=,junk,g=4,x=y=z");
		assertNull(data.userName);
		assertEquals(4, data.game);
	}

	@Test
	public void jsonFormsNestFieldsOrWrapEncryptedText() throws Exception {
		ScoreDataSerializer serializer = new ScoreDataSerializer();
		assertEquals("{score:{n:\"a,b=c|d\",iu:\"uid\",g:7,m:2,v:10000000000,v2:5,h:\"ab12\",p:1}}",
				serializer.SerializeData(score(), EncodingType.JsonFields));

		String wrapped = serializer.SerializeData(score(), EncodingType.JsonWrappedEncryptedString);
		assertTrue(wrapped, wrapped.startsWith("{er:\"") && wrapped.endsWith("\"}"));
		// Strips the leading {er:" and the closing "} to leave only the Base64 text.
		String encrypted = wrapped.substring(5, wrapped.length() - 2);
		AnalyticsServer server = new AnalyticsServer(SdkTestSupport.KEY, SdkTestSupport.SECRET);
		// Decoding with the server gives back exactly the plain text form of the same record.
		assertEquals(serializer.getDataAsString(score()), server.decode(4, Base64.decode(encrypted, Base64.DEFAULT)));

		String text = new UpdateDataSerializer().SerializeData(new UpdateData(), EncodingType.EncryptedString);
		assertEquals("t=u,iu=null,pn=null,av=0,pv=0,svc=0", server.decode(4, Base64.decode(text, Base64.DEFAULT)));
		// The encrypted string carries no surrounding whitespace or trailing line break.
		assertEquals(text.length(), text.trim().length());
	}
}

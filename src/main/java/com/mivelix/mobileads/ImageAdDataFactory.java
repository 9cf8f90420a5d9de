/*
 * Builds image creative data through a replaceable static factory: createImageAdData forwards to
 * the object held in instance. A subclass installed with setInstance can override
 * internalCreateImageAdData and so change what every later call returns.
 */
package com.mivelix.mobileads;

import com.mivelix.mobileads.data.CreativeDataType;
import com.mivelix.mobileads.data.DestinationType;
import com.mivelix.mobileads.data.ImageAdData;

public class ImageAdDataFactory {
	
	public static void setInstance(ImageAdDataFactory instance) {
		ImageAdDataFactory.instance = instance;
	}
	
	protected static ImageAdDataFactory instance = new ImageAdDataFactory();

	public static ImageAdData createImageAdData(String url, String destinationUrl, DestinationType type) {
		return instance.internalCreateImageAdData(url, destinationUrl, type);
	}

	protected ImageAdData internalCreateImageAdData(String url,
			String destinationUrl, DestinationType destinationType) {
		// Each call returns a new object tagged as Image, carrying the three arguments unchanged,
		// nulls included.
		ImageAdData imageAdData = new ImageAdData();
		imageAdData.creativeDataType = CreativeDataType.Image;
		imageAdData.imageUrl = url;
		imageAdData.destinationUrl = destinationUrl;
		imageAdData.destinationType = destinationType;
		
		return imageAdData;
	}
}

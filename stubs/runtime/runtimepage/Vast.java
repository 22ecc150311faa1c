// Part of the runtime page stand-in: reads VAST ads with the JDK's XML parser, and the channel
// data kept in the stand-in's data folder.
package runtimepage;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

final class Vast {
    private Vast() {}

    static final class Ad {
        String id;
        long index;
        String title;
        double duration;
        String mediaUrl = "";
        String vpi = "mp4";
        double price;
        String clickThrough = "";
        final List<String> impressions = new ArrayList<String>();
        double skipOffset = -1;

        JSONObject toJSON() {
            JSONObject json = new JSONObject();
            RuntimePage.put(json, "id", id);
            RuntimePage.put(json, "index", index);
            RuntimePage.put(json, "vpi", vpi);
            RuntimePage.put(json, "title", title);
            RuntimePage.put(json, "duration", duration);
            RuntimePage.put(json, "price", price);
            RuntimePage.put(json, "url", mediaUrl);
            RuntimePage.put(json, "clickthru", clickThrough);
            return json;
        }
    }

    static File dataFolder() {
        return new File(System.getProperty("spotx.standin.data", "stubs/data"));
    }

    /** The channel's config file, or {} when there is none. */
    static JSONObject config(String channel) throws Exception {
        File file = new File(dataFolder(), channel + ".json");
        if (channel.isEmpty() || !file.isFile()) return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    static List<Ad> read(InputStream in) throws Exception {
        List<Ad> ads = new ArrayList<Ad>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            // Wrapper ads are not followed here: their VASTAdTagURI is never fetched, so a Wrapper
            // Ad is read like an inline one from whatever elements it holds.
            NodeList nodes = root.getElementsByTagName("Ad");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                Ad ad = new Ad();
                ad.id = node.getAttribute("id");
                String sequence = node.getAttribute("sequence");
                ad.index = sequence.isEmpty() ? i + 1 : Long.parseLong(sequence.trim());
                ad.title = text(node, "AdTitle");
                ad.duration = seconds(text(node, "Duration"), 0);
                String pricing = text(node, "Pricing");
                ad.price = pricing.isEmpty() ? 0 : Double.parseDouble(pricing);
                ad.clickThrough = text(node, "ClickThrough");
                NodeList media = node.getElementsByTagName("MediaFile");
                // Only the first MediaFile is read and its type and size are ignored, whereas VAST
                // lets a Linear ad list several for the player to choose from.
                if (media.getLength() > 0) {
                    Element file = (Element) media.item(0);
                    ad.mediaUrl = file.getTextContent().trim();
                    ad.vpi = "VPAID".equalsIgnoreCase(file.getAttribute("apiFramework")) ? "vpaid_js" : "mp4";
                }
                NodeList impressions = node.getElementsByTagName("Impression");
                for (int j = 0; j < impressions.getLength(); j++) {
                    String url = impressions.item(j).getTextContent().trim();
                    if (!url.isEmpty()) ad.impressions.add(url);
                }
                NodeList linear = node.getElementsByTagName("Linear");
                if (linear.getLength() > 0) {
                    String offset = ((Element) linear.item(0)).getAttribute("skipoffset");
                    if (!offset.isEmpty()) ad.skipOffset = seconds(offset, ad.duration);
                }
                ads.add(ad);
            }
        } finally {
            in.close();
        }
        return ads;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** HH:MM:SS(.mmm) in seconds; a percentage is a share of the duration. */
    private static double seconds(String value, double duration) {
        value = value.trim();
        if (value.isEmpty()) return 0;
        if (value.endsWith("%")) {
            return duration * Double.parseDouble(value.substring(0, value.length() - 1)) / 100;
        }
        double total = 0;
        for (String part : value.split(":")) {
            total = total * 60 + Double.parseDouble(part);
        }
        return total;
    }
}

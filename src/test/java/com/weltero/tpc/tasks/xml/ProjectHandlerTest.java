/*
 * Feeds small XML snippets through ProjectHandler, PaletteHandler, PageHandler and IconHandler and
 * checks the values each one builds. Every handler is driven by the same SAX reader, set up in
 * read. A page's colour names are resolved through a ColorPalette built from the app's raw default
 * palette plus a one-colour project palette.
 */
package com.weltero.tpc.tasks.xml;

import static org.junit.Assert.assertEquals;

import com.weltero.tpc.R;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.enums.PageAnimation;
import com.weltero.tpc.tp4.model.info.ColorPalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import java.io.StringReader;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProjectHandlerTest {

    @Test
    public void theLightSensorsLevelAndChannelKeepTheirOwnCodes() throws Exception {
        ProjectHandler handler = new ProjectHandler();
        // The light sensor's level and channel each carry a port and a code. The values 2, 11, 3
        // and 12 all differ, so a field filled from the wrong element fails one of the four
        // checks.
        read(handler, new InputSource(new StringReader("<project><panelSetup>"
                + "<lightSensorLevelPort>2</lightSensorLevelPort><lightSensorLevelCode>11</lightSensorLevelCode>"
                + "<lightSensorChannelPort>3</lightSensorChannelPort><lightSensorChannelCode>12</lightSensorChannelCode>"
                + "</panelSetup></project>")));
        Tp4Project project = handler.getTp4Project();
        assertEquals(2, project.lightSensorLevelPort);
        assertEquals(11, project.lightSensorLevelCode);
        assertEquals(3, project.lightSensorChannelPort);
        assertEquals(12, project.lightSensorChannelCode);
    }

    @Test
    public void aProjectColourKeepsItsValueAndAFadeWithoutDirectionFades() throws Exception {
        PaletteHandler defaults = new PaletteHandler();
        // The default colours come from the app's raw palette resource, opened through
        // Robolectric's application resources.
        read(defaults, new InputSource(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.palette)));
        PaletteHandler project = new PaletteHandler();
        read(project, new InputSource(new StringReader("<colorList><color index=\"20\" name=\"Red\">#800000</color></colorList>")));
        // The empty list is the third source that the ColorPalette constructor takes.
        ColorPalette palette = new ColorPalette(defaults.getColors(), project.getColors(), Collections.emptyList());

        PageHandler page = new PageHandler(palette, null, null);
        // State 1 of the button names its fill colour by the palette name Red, and ac holds the
        // animation word, here fade with no direction.
        read(page, new InputSource(new StringReader("<page><pageID>1</pageID><name>Main</name><button>"
                + "<sr number=\"1\"><cf>Red</cf></sr><ac>fade</ac></button></page>")));
        ButtonModel button = page.getPageModelBean().getChildren().get(0);
        // #800000 from the project palette comes back as the opaque ARGB value 0xFF800000.
        assertEquals(0xFF800000, button.getState(0).getFillColor());
        assertEquals(PageAnimation.FADE, button.getPageFlipAnimationId());
    }

    @Test
    public void anIconInAPrettyPrintedListKeepsItsFileName() throws Exception {
        IconHandler handler = new IconHandler();
        // The newlines and spaces between the tags reach the handler as character data around the
        // file element.
        read(handler, new InputSource(new StringReader("<iconList>\n <icon number=\"1\">\n  <file>a.png</file>\n </icon>\n</iconList>")));
        // The icon is looked up with 1, its number attribute.
        assertEquals("a.png", handler.getIcons().get(1).name);
    }

    /** Parses with the reader ProcessTp4Task parses the project's files with. */
    private static void read(DefaultHandler handler, InputSource source) throws Exception {
        XMLReader reader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        reader.setContentHandler(handler);
        reader.parse(source);
    }
}

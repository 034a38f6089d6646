package com.weltero.tpc.tasks.xml;

import static org.junit.Assert.assertEquals;

import com.weltero.tpc.tp4.model.Tp4Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class ProjectHandlerTest {

    @Test
    public void theLightSensorsLevelAndChannelKeepTheirOwnCodes() throws Exception {
        // The reader ProcessTp4Task parses prj.xma with.
        XMLReader reader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");
        ProjectHandler handler = new ProjectHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader("<project><panelSetup>"
                + "<lightSensorLevelPort>2</lightSensorLevelPort><lightSensorLevelCode>11</lightSensorLevelCode>"
                + "<lightSensorChannelPort>3</lightSensorChannelPort><lightSensorChannelCode>12</lightSensorChannelCode>"
                + "</panelSetup></project>")));
        Tp4Project project = handler.getTp4Project();
        assertEquals(2, project.lightSensorLevelPort);
        assertEquals(11, project.lightSensorLevelCode);
        assertEquals(3, project.lightSensorChannelPort);
        assertEquals(12, project.lightSensorChannelCode);
    }
}

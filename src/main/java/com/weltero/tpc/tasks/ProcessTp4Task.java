/*
 * Builds a Tp4Project on a background thread by SAX-parsing the project's XML files from sourceDir
 * together with built-in raw resources. The order is fixed: prj.xma first, then border and
 * text-effect descriptions, fonts, icons, colour palettes, mappings, every page file and finally
 * the external button file. One XMLReader and one InputSource are shared by every parse; each step
 * swaps in its own handler and byte stream, so parses must run one at a time. Progress goes out as
 * (percent, file name) pairs and cancellation is checked after each parse. Read or parse errors
 * are reported through fireOnFailed and yield a null result.
 */
package com.weltero.tpc.tasks;

import android.util.Pair;
import android.util.TimingLogger;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.tasks.xml.DrawXmaHandler;
import com.weltero.tpc.tasks.xml.FontHandler;
import com.weltero.tpc.tasks.xml.IconHandler;
import com.weltero.tpc.tasks.xml.MapHandler;
import com.weltero.tpc.tasks.xml.PageHandler;
import com.weltero.tpc.tasks.xml.PaletteHandler;
import com.weltero.tpc.tasks.xml.ProjectHandler;
import com.weltero.tpc.tp4.model.MapStorage;
import com.weltero.tpc.tp4.model.Tp4Project;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public final class ProcessTp4Task extends ProgressiveTask<Tp4Project> {

    /**
     * Collects split times for each parsing stage; TimingLogger only writes them at dumpToLog when
     * its tag is loggable at VERBOSE level.
     */
    private final TimingLogger timingLogger = new TimingLogger("TPControl+", "Tp4 parsing");
    private final File sourceDir;
    /**
     * Created once in initXmlReader and reused for every file and resource, each time with a
     * different content handler.
     */
    private XMLReader xmlReader;
    /**
     * Shared input source: its encoding is set once, and its byte stream is replaced before each
     * parse.
     */
    private InputSource is;

    public ProcessTp4Task(File sourceDir) {
        this.sourceDir = sourceDir;
    }

    @Override
    protected Tp4Project doInBackground(Void... params) {
        try {
            // A reader that cannot be created or that rejects a feature aborts the task before any
            // file is opened.
            initXmlReader();
        } catch (SAXException e) {
            fireOnFailed(e, "Can not configure xml reader");
            return null;
        }
        Tp4Project tp4Project = null;

        try {
            // parse returns null on cancellation; an IO or SAX error leaves tp4Project null and is
            // reported instead.
            tp4Project = parse();
        } catch (IOException e) {
            fireOnFailed(e, "Can not read data");
        } catch (SAXException e) {
            fireOnFailed(e, "Can not parse data");
        }
        return tp4Project;
    }

    private void initXmlReader() throws SAXException {
        // Loads the XmlPull SAX2 driver by class name; if it cannot be found, a SAXException is
        // thrown.
        xmlReader = XMLReaderFactory.createXMLReader("org.xmlpull.v1.sax2.Driver");

        // Any feature the driver does not recognise throws here as well, which fails the whole
        // task.
        xmlReader.setFeature("http://xml.org/sax/features/validation", false);
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", false);
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
        xmlReader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);
        xmlReader.setFeature("http://xml.org/sax/features/use-entity-resolver2", false);
        xmlReader.setFeature("http://xml.org/sax/features/schema", false);
        xmlReader.setFeature("http://xml.org/sax/features/dynamic", false);
        xmlReader.setFeature("http://xml.org/sax/features/string-interning", true);

        is = new InputSource();
        // Because the InputSource is reused, this encoding applies to every later parse, both
        // files and resources.
        is.setEncoding("windows-1252");
    }

    /**
     * Stage progress is fixed at 0 to 10 percent, and the page loop fills the range from 10 to
     * 100.
     */
    private Tp4Project parse() throws IOException, SAXException {
        ProjectHandler projectHandler = new ProjectHandler();
        IconHandler iconHandler = new IconHandler();
        FontHandler fontHandler = new FontHandler();
        MapHandler mapHandler = new MapHandler();
        PaletteHandler paletteHandler = new PaletteHandler();
        DrawXmaHandler drawXmaHandler = new DrawXmaHandler();

        // The project file has to come first: it supplies the font, icon, colour, map and external
        // button file names and the page list used below. Without it the task fails.
        publishProgress(Pair.create(0, "Project XMA"));
        if (!parseFile("prj.xma", projectHandler)) throw new FileNotFoundException("prj.xma");
        if (isCancelled()) return null;
        final Tp4Project tp4Project = projectHandler.getTp4Project();
        timingLogger.addSplit("Project xml");

        publishProgress(Pair.create(3, "Draw XMA"));
        parseResource(R.raw.draw, drawXmaHandler);
        if (isCancelled()) return null;
        tp4Project.borderPalette = drawXmaHandler.getBorderPalette();
        tp4Project.textEffectPalette = drawXmaHandler.getTextEffects();
        timingLogger.addSplit("Border describers & text effects xml");

        publishProgress(Pair.create(5, "Fonts data"));
        // TreeMap values are iterated in key order, so pages are parsed in the sorted order of
        // their keys.
        TreeMap<String, String> pagesName = projectHandler.getPagesName();

        parseResource(R.raw.fnt, fontHandler);
        publishProgress(Pair.create(6, "Fonts data"));
        if (isCancelled()) return null;
        tp4Project.fonts.putAll(fontHandler.getFonts());
        // The project font file is parsed after the built-in fonts, so its putAll replaces
        // built-in entries with the same keys. The false result from parseFile is ignored, so a
        // missing font file is not an error; the same holds for the icon file below.
        parseFile(tp4Project.fontFile, fontHandler);
        if (isCancelled()) return null;
        tp4Project.fonts.putAll(fontHandler.getFonts());
        timingLogger.addSplit("Fonts xmls");

        publishProgress(Pair.create(7, tp4Project.iconFile));
        parseFile(tp4Project.iconFile, iconHandler);
        if (isCancelled()) return null;
        tp4Project.icons.putAll(iconHandler.getIcons());

        timingLogger.addSplit("Icons xmls");

        publishProgress(Pair.create(8, "Default palette"));
        parseResource(R.raw.palette, paletteHandler);
        if (isCancelled()) return null;
        final List<ColorPalette.PaletteColor> defaultColors = paletteHandler.getColors();
        List<ColorPalette.PaletteColor> projectColors;
        if (tp4Project.colorFile != null) {
            parseFile(tp4Project.colorFile, paletteHandler);
            if (isCancelled()) return null;
            projectColors = paletteHandler.getColors();
        } else {
            projectColors = Collections.<ColorPalette.PaletteColor>emptyList();
        }

        publishProgress(Pair.create(9, "Palettes"));
        final ArrayList<List<ColorPalette.PaletteColor>> otherColors =
                new ArrayList<List<ColorPalette.PaletteColor>>();
        // Every listed palette except colorFile goes into otherColors, so the project palette is
        // not counted twice. equals against a null colorFile is false, so in that case every
        // listed palette is kept.
        for (final ProjectHandler.Palette palette : projectHandler.getPaletteList()) {
            final String paletteFile = palette.file;
            if (!paletteFile.equals(tp4Project.colorFile)) {
                parseFile(paletteFile, paletteHandler);
                if (isCancelled()) return null;
                otherColors.add(paletteHandler.getColors());
            }
        }
        tp4Project.colorPalette = new ColorPalette(defaultColors, projectColors, otherColors);
        timingLogger.addSplit("Colors xmls");

        publishProgress(Pair.create(10, tp4Project.mapFile));

        // The page handler needs the colour, border and text-effect palettes, so it can only be
        // built after those are complete.
        final PageHandler pageHandler = new PageHandler(tp4Project.colorPalette,
                tp4Project.borderPalette, tp4Project.textEffectPalette);
        final MapStorage mapStorage;
        // Without a map file an empty MapStorage is used, so pages are still processed and added.
        if (tp4Project.mapFile != null) {
            parseFile(tp4Project.mapFile, mapHandler);
            if (isCancelled()) return null;
            mapStorage = mapHandler.getMapStorage();
        } else {
            mapStorage = new MapStorage();
        }
        timingLogger.addSplit("Mappings xmls");

        int file = 1;
        final int fileCount = pagesName.values().size();
        for (String pageFileName : pagesName.values()) {
            // With 4 pages, the first reports round(1 * 90 / 4) + 10 = round(22.5) + 10 = 33 and
            // the last reports 100. An empty page list skips the loop, so fileCount is never used
            // as a zero divisor.
            publishProgress(Pair.create(Math.round(file * 90f / fileCount) + 10, pageFileName));

            // Page files that cannot be opened are skipped; only parsed pages go through the map
            // storage and into the project.
            if (parseFile(pageFileName, pageHandler)) {
                if (isCancelled()) return null;
                final PageModel pageModel = pageHandler.getPageModelBean();
                mapStorage.process(pageModel);
                tp4Project.addPage(pageModel);
            }
            // Checked again so that a cancel is noticed even on iterations whose page file was
            // missing.
            if (isCancelled()) return null;
            file++;
        }
        timingLogger.addSplit("Pages and buttons xmls");

        final String externalButtonFile = tp4Project.externalButtonFile;
        if (externalButtonFile != null) {
            // The same page handler collects the external button pages; a missing file leaves it
            // as it was after the last page.
            parseFile(externalButtonFile, pageHandler);
            if (isCancelled()) return null;
            tp4Project.externalButtonPages.putAll(pageHandler.getExternalButtonPages());
        }
        timingLogger.addSplit("External pages and buttons xmls");
        timingLogger.dumpToLog();

        // A final 100 with a null file name marks completion for the update listeners.
        publishProgress(Pair.<Integer, String>create(100, null));
        return tp4Project;
    }

    private void parseResource(int resId, DefaultHandler defaultHandler)
            throws IOException, SAXException {
        // Parses one raw resource with the given handler; the stream is closed on success, and
        // also before any IO or SAX error is rethrown to doInBackground.
        final InputStream in = Application.getContext().getResources().openRawResource(resId);
        xmlReader.setContentHandler(defaultHandler);
        is.setByteStream(in);
        try {
            xmlReader.parse(is);
        } catch (IOException e) {
            in.close();
            throw e;
        } catch (SAXException e) {
            in.close();
            throw e;
        }
        in.close();
    }

    private boolean parseFile(String sourceFileName, DefaultHandler defaultHandler)
            throws IOException, SAXException {
        // Returns false without parsing when the file cannot be opened, which is logged only at
        // verbose level. Otherwise it parses the file, decompressing it first if it starts with
        // the gzip signature, and returns true. IO and SAX errors close the stream and propagate.
        FileInputStream tmpIs = null;
        try {
            tmpIs = new FileInputStream(new File(sourceDir, sourceFileName));
        } catch (FileNotFoundException e) {
            Logger.v("parse file" + e);
        }

        if (tmpIs == null) {
            return false;
        }

        // FileInputStream does not support mark, so the buffer is what makes mark and reset
        // possible here.
        InputStream in =  new BufferedInputStream(tmpIs);
        try {
            // mark(2) lets reset rewind after peeking at up to two bytes, so the parser or the
            // GZIP stream sees the file from its first byte. When the first byte differs, the &&
            // skips the second read.
            in.mark(2);
            // gzip magic bytes 0x1f 0x8b
            if ((in.read() & 0xFF) == 31 && (in.read() & 0xFF) == 139) {
                in.reset();
                in = new GZIPInputStream(in);
            } else {
                in.reset();
            }
        } catch (IOException e) {
            in.close();
            throw e;
        }
        xmlReader.setContentHandler(defaultHandler);
        is.setByteStream(in);
        try {
            xmlReader.parse(is);
        } catch (IOException e) {
            in.close();
            throw e;
        } catch (SAXException e) {
            in.close();
            throw e;
        }
        in.close();

        return true;
    }
}

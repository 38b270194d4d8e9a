/*
 * Feeds IxdadexConfigParser small files written to a temporary folder, checks the model each parse
 * method builds, and then checks that every failure, a missing file included, comes out as
 * XmlPullParserException. Each parse method takes a path, which is why write() returns one. The
 * device list and abstract device list parsers get the same file so their results can be compared.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionData;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class IxdadexConfigParserTest {

    /**
     * Gives each test its own folder, deleted afterwards, so files never clash across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test, so this parser is fresh per test but reused
     * by every parse call within one.
     */
    private final IxdadexConfigParser parser = new IxdadexConfigParser();

    private String write(String text) throws IOException {
        // newFile makes an empty file with a unique name, so repeated calls in one test never
        // overwrite each other.
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void parsesEachConfigFile() throws Exception {
        // Whitespace around the element text is trimmed, and the id attribute is read as hex with
        // its 0x prefix, keying the map by int.
        IndexNameListDataModel index = parser.parseIndexNameListConfig(write(
                "<indexNameList>\n <fileVer>1</fileVer>\n <index id=\"0x0601\"> Glucose </index>\n</indexNameList>"));
        assertEquals("1", index.getFileVersion());
        assertEquals(Collections.singletonMap(0x0601, "Glucose"), index.getIndexNames());
        // Unit ids are hex too: "0x0001" is key 1.
        assertEquals("mg/dL", parser.parseUnitNameListConfig(write(
                "<unitNameList><unit id=\"0x0001\">mg/dL</unit></unitNameList>")).getUnitNames().get(1));
        // Items and regions are keyed by their attribute, with the element text as the value.
        assertEquals("5", parser.parseTerminalCustomConfig(write(
                "<terminalCustomConfig><item key=\"timeout\">5</item></terminalCustomConfig>")).getItems().get("timeout"));
        assertEquals("ja-JP", parser.parseRegionalInfoConfig(write(
                "<regionalConfig><region code=\"JP\">ja-JP</region></regionalConfig>")).getLanguages().get("JP"));
        // The time text, with its zone offset, becomes epoch seconds stored as a Long.
        assertEquals(Long.valueOf(1714525200L), parser.parseUpdateInfoConfig(write(
                "<updateInfo><file name=\"a.xml\">2024-05-01T10:00:00+0900</file></updateInfo>")).getUpdateTimes().get("a.xml"));

        // Every child of a device is kept under its tag name; an empty one gives "".
        String devices = write("<deviceList><fileVer>2</fileVer><device><deviceName>M</deviceName><category/></device></deviceList>");
        HashMap<String, String> device = new HashMap<>();
        device.put("deviceName", "M");
        device.put("category", "");
        // Both device list parsers give the same list of maps for one file; only the abstract
        // parser's file version is checked.
        assertEquals(Collections.singletonList(device), parser.parseDeviceListConfig(devices).getDeviceList());
        assertEquals(Collections.singletonList(device), parser.parseAbstractDeviceListConfig(devices).getDeviceList());
        assertEquals("2", parser.parseAbstractDeviceListConfig(devices).getFileVersion());

        // Comments skipped, entries before a section have none, the key splits at the last "=".
        DefinitionDataModel definition = parser.parseModelDefinitionConfig(
                write("; comment\ntop=1\n[Model]\nkey=a=b\nnoValue=\n"), "packet", true);
        // The type string is stored as given, and the last argument sets isModel.
        assertEquals("packet", definition.getType());
        assertTrue(definition.isModel());
        List<DefinitionData> entries = definition.getDefinitionDataList();
        // Two entries, because the comment line and the key with an empty value are both dropped.
        assertEquals(2, entries.size());
        assertNull(entries.get(0).getSectionName());
        assertEquals("top", entries.get(0).getDefinitionKey());
        assertEquals("Model", entries.get(1).getSectionName());
        assertEquals("key=a", entries.get(1).getDefinitionKey());
        assertEquals("b", entries.get(1).getDefinitionValue());
    }

    @Test
    public void reportsErrorsAsXmlPullParserException() throws Exception {
        // The file never exists; only its path inside the folder is built.
        String missing = new File(tmp.getRoot(), "missing.xml").getPath();
        assertThrows(XmlPullParserException.class, () -> parser.parseIndexNameListConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseTerminalCustomConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseUnitNameListConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseUpdateInfoConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseDeviceListConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseAbstractDeviceListConfig(missing));
        assertThrows(XmlPullParserException.class, () -> parser.parseRegionalInfoConfig(missing));
        // The model definition parser wraps a file error with the exception's class name as the
        // start of the message.
        assertTrue(assertThrows(XmlPullParserException.class, () -> parser.parseModelDefinitionConfig(missing, "t", false))
                .getMessage().startsWith("FileNotFoundException:"));
        // An empty name is rejected before any file access, with its own message.
        assertEquals("fileName is null or empty", assertThrows(XmlPullParserException.class,
                () -> parser.parseModelDefinitionConfig("", "t", false)).getMessage());

        // An element inside a device field: the empty-text read takes its start tag for an end tag.
        String nested = write("<deviceList><device><deviceName><x/></deviceName></device></deviceList>");
        // Both device list parsers fail the same way on the nested element.
        assertEquals("start and end tag is not same", assertThrows(XmlPullParserException.class,
                () -> parser.parseAbstractDeviceListConfig(nested)).getMessage());
        assertEquals("start and end tag is not same", assertThrows(XmlPullParserException.class,
                () -> parser.parseDeviceListConfig(nested)).getMessage());
        // Mismatched tags, a hex id without "0x", a missing attribute, a bad date.
        assertThrows(XmlPullParserException.class, () -> parser.parseIndexNameListConfig(write("<indexNameList></unitNameList>")));
        // A decimal id is rejected, not read as base 10.
        assertThrows(XmlPullParserException.class, () -> parser.parseUnitNameListConfig(write("<unitNameList><unit id=\"1\">g</unit></unitNameList>")));
        assertThrows(XmlPullParserException.class, () -> parser.parseTerminalCustomConfig(write("<terminalCustomConfig><item>5</item></terminalCustomConfig>")));
        // Month 13 is not a valid month, so the time parse fails.
        assertThrows(XmlPullParserException.class, () -> parser.parseUpdateInfoConfig(write("<updateInfo><file name=\"a\">2024-13-01T00:00:00+0000</file></updateInfo>")));
    }
}

/*
 * Each public method turns one configuration XML file, named by its path, into a data model by
 * handing it to a matching parser and returning that parser's result. Most methods open a
 * FileInputStream on the path, pass it to a parser constructor, call parseToDataModel and cast the
 * result to the expected model type. parseModelDefinitionConfig instead passes the path itself to
 * its parser and then stores the caller's type and model flag on the result. No state is shared
 * besides the log tag, so the methods can be called in any order and on one reused instance.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Parser;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DefinitionDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.DeviceListConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.IndexNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.RegionalConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.TerminalCustomConfigDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UnitNameListDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.model.UpdateInfoDataModel;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.DefinitionConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.DeviceListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.IndexNameListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.RegionalInfoConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.TerminalCustomConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.UnitNameListConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.configuration.parser.UpdateInfoConfigParserExt;
import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model.AbstractDeviceListConfigDataModel;

import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance fields, so every method works only from its arguments and one call cannot
 * affect another.
 */
public class IxdadexConfigParser
{
    /** TAG */
    private static final String TAG = DebugLog.getLogTag(IxdadexConfigParser.class);

    /**
     * エクスパンションデータ一覧.xmlの解析
     * @param fname エクスパンションデータ一覧.xml
     * @return IndexNameListDataModel
     * @throws XmlPullParserException
     */
    public IndexNameListDataModel parseIndexNameListConfig(final String fname) throws XmlPullParserException
    {

        // Start and end messages bracket the parse, so a start with no matching end in the log
        // points to an exception in between.
        DebugLog.v(TAG, "parseIndexNameListConfig() start");

        // Stays null until the parser returns; the exception paths throw instead of returning it,
        // so a value reaches the caller only from a completed parse.
        IndexNameListDataModel dataModel = null;
        // Declared outside the try so the finally block can close it; it stays null if the
        // FileInputStream constructor throws, for example because no file exists at fname.
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            IndexNameListConfigParserExt parser = new IndexNameListConfigParserExt(in);
            // The cast checks the parser's result at run time; a result of another type raises
            // ClassCastException, which nothing here catches. An XmlPullParserException from the
            // parser is also not caught and goes straight to the caller.
            dataModel = (IndexNameListDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "parseIndexNameListConfig() end");
        }
        catch (final IOException e)
        {
            // Any IOException from opening or reading, including FileNotFoundException, becomes an
            // XmlPullParserException that keeps only the message text; the finally block still
            // runs before it leaves the method.
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            // Needed because a failed open leaves in null, and calling close on it would throw
            // NullPointerException.
            if (in != null)
            {
                try
                {
                    // Runs after the parse on success and on every exception path, so the file
                    // handle is released before the method returns or throws.
                    in.close();
                }
                catch (final IOException e)
                {
                    // A failed close is only logged and printed; it does not replace an exception
                    // already in flight, and on success dataModel is still returned.
                    DebugLog.v(TAG, "parseIndexNameListConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * ターミナル個別定義.xml
     * @param fname ターミナル個別定義.xml
     * @return TerminalCustomConfigDataModel
     * @throws XmlPullParserException
     */
    public TerminalCustomConfigDataModel parseTerminalCustomConfig(final String fname) throws XmlPullParserException
    {
        // Same open, parse, cast and close sequence as parseIndexNameListConfig, with
        // TerminalCustomConfigParserExt reading the stream.
        DebugLog.v(TAG, "parseTerminalCustomConfig() start");

        TerminalCustomConfigDataModel dataModel = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            TerminalCustomConfigParserExt parser = new TerminalCustomConfigParserExt(in);
            dataModel = (TerminalCustomConfigDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "parseTerminalCustomConfig() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "parseTerminalCustomConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * 単位表記id名一覧.xml
     * @param fname 単位表記id名一覧.xml
     * @return UnitNameListDataModel
     * @throws XmlPullParserException
     */
    public UnitNameListDataModel parseUnitNameListConfig(final String fname) throws XmlPullParserException
    {
        // Same sequence again; only the parser class, the cast target and the log text differ.
        DebugLog.v(TAG, "parseUnitNameListConfig() start");

        UnitNameListDataModel dataModel = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            UnitNameListConfigParserExt parser = new UnitNameListConfigParserExt(in);
            dataModel = (UnitNameListDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "parseUnitNameListConfig() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "parseUnitNameListConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * データ更新情報.xml
     * @param fname データ更新情報.xml
     * @return UpdateInfoDataModel
     * @throws XmlPullParserException
     */
    public UpdateInfoDataModel parseUpdateInfoConfig(final String fname) throws XmlPullParserException
    {
        // Same sequence with UpdateInfoConfigParserExt; an IOException again surfaces only as
        // XmlPullParserException.
        DebugLog.v(TAG, "parseUpdateInfoConfig() start");

        UpdateInfoDataModel dataModel = null;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            UpdateInfoConfigParserExt parser = new UpdateInfoConfigParserExt(in);
            dataModel = (UpdateInfoDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "parseUpdateInfoConfig() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "parseUpdateInfoConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * デバイス一覧.xml
     * @param fname デバイス一覧.xml
     * @return DeviceListConfigDataModel
     * @throws XmlPullParserException
     */
    public DeviceListConfigDataModel parseDeviceListConfig(final String fname) throws XmlPullParserException
    {
        // The log text names the model class rather than the method, and
        // parseAbstractDeviceListConfig writes identical text, so these log lines alone do not
        // show which of the two ran.
        DebugLog.v(TAG, "DeviceListConfigDataModel() start");

        DeviceListConfigDataModel dataModel = null;

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            // Reads the device list file into the concrete DeviceListConfigDataModel;
            // parseAbstractDeviceListConfig reads a file given the same way into a different model
            // type.
            DeviceListConfigParserExt parser = new DeviceListConfigParserExt(in);
            dataModel = (DeviceListConfigDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "DeviceListConfigDataModel() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "DeviceListConfigDataModel() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * デバイス一覧.xml
     * @param fname デバイス一覧.xml
     * @return AbstractDeviceListConfigDataModel
     * @throws XmlPullParserException
     */
    public AbstractDeviceListConfigDataModel parseAbstractDeviceListConfig(final String fname) throws XmlPullParserException
    {
        // Reuses the log text of parseDeviceListConfig unchanged.
        DebugLog.v(TAG, "DeviceListConfigDataModel() start");

        AbstractDeviceListConfigDataModel dataModel = null;

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            // AbstractDeviceListConfigParser is not imported, so it is resolved from this Parser
            // package, unlike the OHQ parser classes used by the other methods.
            AbstractDeviceListConfigParser parser = new AbstractDeviceListConfigParser(in);
            // The result is cast to the library's own AbstractDeviceListConfigDataModel rather
            // than an OHQ model.
            dataModel = (AbstractDeviceListConfigDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "DeviceListConfigDataModel() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "DeviceListConfigDataModel() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return dataModel;
    }

    /**
     * モデル／パケット定義.xmlの解析
     * @param fname モデル／パケット定義.xml
     * @param type 定義の種別
     * @param isModel モデル共通の定義ならtrue
     * @return DefinitionDataModel
     * @throws XmlPullParserException
     */
    public DefinitionDataModel parseModelDefinitionConfig(final String fname, final String type, final boolean isModel) throws XmlPullParserException
    {
        // Unlike the other methods, this one opens no stream and has no IOException handling of
        // its own.
        DebugLog.v(TAG, "parseModelDefinitionConfig() start");

        // The parser receives the path string, so opening, reading and closing the file are left
        // to DefinitionConfigParserExt.
        DefinitionConfigParserExt parser = new DefinitionConfigParserExt(fname);
        // No cast is applied here, unlike the stream-based methods.
        DefinitionDataModel dataModel = parser.parseToDataModel();
        // isModel and type come from the caller rather than the file and are stored on the model
        // after parsing, so the same file read with different arguments yields models tagged
        // differently; for example, type "A" with isModel true marks the model as the shared model
        // definition of kind "A".
        dataModel.setIsModel(isModel);
        dataModel.setType(type);

        DebugLog.v(TAG, "parseModelDefinitionConfig() end");
        return dataModel;
    }

    /***
     * 共通定義(言語情報・地域の法規等)ファイル.xml
     * @param fname 共通定義(言語情報・地域の法規等)ファイル.xml
     * @return RegionalConfigDataModel
     * @throws XmlPullParserException
     */
    public RegionalConfigDataModel parseRegionalInfoConfig(final String fname) throws XmlPullParserException
    {
        // Same stream-based sequence as the other config methods, here for the shared definition
        // file.
        DebugLog.v(TAG, "parseRegionalInfoConfig() start");

        RegionalConfigDataModel dataModel = null;

        FileInputStream in = null;
        try
        {
            in = new FileInputStream(fname);
            RegionalInfoConfigParserExt parser = new RegionalInfoConfigParserExt(in);
            // Cast to RegionalConfigDataModel; a result of another type would raise
            // ClassCastException, which escapes unchecked.
            dataModel = (RegionalConfigDataModel)parser.parseToDataModel();
            DebugLog.v(TAG, "parseRegionalInfoConfig() end");
        }
        catch (final IOException e)
        {
            throw new XmlPullParserException("parse error for :" + e.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    // Closing here runs whether the parse succeeded, threw XmlPullParserException,
                    // or failed with an IOException that was rethrown.
                    in.close();
                }
                catch (final IOException e)
                {
                    DebugLog.v(TAG, "parseRegionalInfoConfig() in.close() exception" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the try block completed, so the returned model is whatever the parser
        // produced.
        return dataModel;
    }

}

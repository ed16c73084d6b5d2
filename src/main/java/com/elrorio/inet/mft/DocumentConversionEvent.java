package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.docviewer.ConvertionException;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p> Event requesting conversion of a file to the given format.
 */
public class DocumentConversionEvent extends AbstractEvent {

    /**
     * <p> File to convert.
     */
    private final String sourceFile;

    /**
     * <p> File to store converted file.
     */
    private final String targetFile;

    /**
     * <p> Target format.
     */
    private final String format;

    /**
     * <p> Contains document descriptor.
     */
    private Document document;

    /**
     * <p> Conversion exception.
     */
    private ConvertionException conversionError;

    /**
     * <p> Creates new document conversion event.
     *
     * @param context source bus
     * @param sourceFile file to convert
     * @param targetFile file to store converted file
     * @param format target format
     * @throws IllegalArgumentException if some of input arguments is illegal
     */
    public DocumentConversionEvent( EventContext context, String sourceFile, String targetFile, String format ) {
        super( context );
        Assert.isValidString( sourceFile );
        this.sourceFile = sourceFile;
        Assert.isValidString( targetFile );
        this.targetFile = targetFile;
        Assert.isValidString( format );
        this.format = format;
    }

    /**
     * <p> Retrieves target format.
     * @return target format
     */
    public String getFormat() {
        return format;
    }

    /**
     * <p> Retrieves file to convert.
     * @return file to convert
     */
    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * <p> Retrieves file to store converted file.
     * @return file to store converted file
     */
    public String getTargetFile() {
        return targetFile;
    }

    /**
     * <p> Retrieves document descriptor.
     * @return document descriptor
     */
    public Document getDocument() {
        return document;
    }

    /**
     * <p> Sets document descriptor.
     * @param document document descriptor
     * @throws IllegalArgumentException if some of input arguments is <code>null</code>
     */
    public void setDocument( Document document ) {
        Assert.notNull( document );
        this.document = document;
        setHandled();
    }

    /**
     * <p> Set exception occurred during conversion.
     * @param error the error
     * @throws IllegalArgumentException if some of input arguments is <code>null</code>
     */
    public void setError( Throwable error ) {
        Assert.notNull( error );
        this.conversionError = new ConvertionException( error );
        setHandled();
    }

    /**
     * <p> Dispatches the event on source bus.
     * @throws ConvertionException if the conversion failed
     */
    public DocumentConversionEvent dispatch() throws ConvertionException {
        iterateHandlers();
        assertHandled();
        if (conversionError != null) {
            throw conversionError;
        } else {
            return this;
        }
    }

    /**
     * <p> Defines dispatching method.
     * @param handler given handler
     */
    protected void accept( EventHandler handler ) {
        (( LockEventHandler) handler).handle( this );
    }

}

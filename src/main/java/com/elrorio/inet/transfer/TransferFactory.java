/*
 * Builds one fixed codec registry and one handler registry in a static initializer and hands them
 * to every task it creates, so all tasks from any factory share the same registry objects.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractCodec2;
import com.elrorio.inet.AckHandler;
import com.elrorio.inet.DeleteCommandCodec;
import com.elrorio.inet.DirectoryEndHandler;
import com.elrorio.inet.EndMarkerCodec;
import com.elrorio.inet.FileCreationHandler;
import com.elrorio.inet.FileStartCodec;
import com.elrorio.inet.FileUploadWriter;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.MkdirCommand;
import com.elrorio.inet.ErrorResponseCodec;
import com.elrorio.inet.RangeCodec;
import com.elrorio.inet.RangeHandler;
import com.elrorio.inet.SkCodec;
import com.elrorio.inet.StringMessageCodec;
import com.elrorio.inet.StringMessageCodec2;

/**
 * Provides factory methods for transfers.
 */
public final class TransferFactory
{

  private static final AbstractCodec2[] codecs;
  private static final MessageHandler[] handlers;

  private static final CodecRegistry codec;
  private static final HandlerRegistry handlerRegistry;


  static
  {
    // CodecRegistry keys these by type id and by message class; a later codec with the same id or
    // class replaces an earlier one in that map.
    codecs = new AbstractCodec2[]{
            new EndMarkerCodec(),
            new DeleteCommandCodec(),
            new StringMessageCodec2(),
            new StringMessageCodec(),
            new RangeCodec(),
            new SkCodec(),
            new FileStartCodec()
    };
    // HandlerRegistry keys these by message class, so UploadTask finds at most one handler per
    // received message class.
    handlers = new MessageHandler[]{
            new MkdirCommand(),
            new FileCreationHandler(),
            new ErrorResponseCodec(),
            new RangeHandler(),
            new FileUploadWriter(),
            new DirectoryEndHandler(),
            new AckHandler()
    };

    codec = new CodecRegistry(codecs);
    handlerRegistry = new HandlerRegistry(handlers);
  }


  /**
   * Creates downloader.
   *
   * @return the downloader
   */
  public DownloadTask createDownload()
  {
    return new DownloadTask(codec);
  }


  /**
   * Creates uploader.
   *
   * @return the uploader
   */
  public UploadTask createUpload()
  {
    // Only the upload task gets the handler registry, which it uses to dispatch each received
    // message to a handler.
    return new UploadTask(codec, handlerRegistry);
  }


  /**
   * Creates the stream uploader.
   *
   * @return the stream uploader
   */
  public StreamUploadTask createStreamUpload()
  {
    return new StreamUploadTask(codec);
  }


  /**
   * Creates the directory uploader.
   *
   * @return the directory uploader
   */
  public DirectoryUploadTask createDirectoryUpload()
  {
    return new DirectoryUploadTask(codec);
  }

}

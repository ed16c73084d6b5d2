package com.elrorio.inet.header;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
A body part that carries an attached file or byte array.
*/

  public class MimeAttachment extends MimeBodyPart {

  private String fileName;
  private String charset;


   public MimeAttachment(File file) throws IOException, HeaderException{
      this(file, strings[5]);
   }
   /**
   This method takes a *file* and constucts a MIME attachment object for that file.
   @param file The file object to process
   @param charSet Character Encoding to use
   */
   public MimeAttachment(File file, String charSet) throws IOException, HeaderException{
     super();
     fileName = file.getName();
     charset=charSet;
     DataInputStream reader = new DataInputStream ( new FileInputStream( file ));
     byte[] fileBytes = new byte[(int)file.length()];
     reader.readFully( fileBytes );
     reader.close();
     initFromBytes(fileBytes);
   }

   public MimeAttachment(String fileName, byte[] bytes) throws HeaderException {
     this(fileName,bytes,strings[5]);
   }

   public MimeAttachment(String fileName, byte[] bytes,String charSet) throws HeaderException {
     this.fileName =new String(fileName);
     charset=charSet;
     initFromBytes(bytes);
   }


   public MimeAttachment(byte[] bytes ) throws HeaderException {
     initFromBytes(bytes);
   }

   public MimeAttachment( MimeBodyPart part) throws HeaderException{
    super(part.toBytes());
   }

   private void initFromBytes(byte[] bytes) throws HeaderException {

     // content type is guessed from the file name
     MimetypesFileTypeMap mft = new MimetypesFileTypeMap();
     String gotType = null;
     if(fileName !=null)gotType=  mft.getContentType(fileName);
     if (gotType == null)
       gotType = strings[4];
       this.setContentType( gotType );

       Header ctHeader = new Header( strings[2], strings[3]);
       if(fileName!=null)ctHeader.addField(new HeaderField( strings[1],fileName, charset) );

       this.setHeader( ctHeader );
       this.setData( bytes);
   }


   @Override
   public String getContentType()  {

     return super.getContentType();
   }

   /**
   This method sets the Content Type of the current body
   @param newContentType MIME Content Type of this part
   */
   @Override
   public void setContentType( String newContentType ) throws HeaderException {
     Header transferEncodingHeader = null;

     try {
       MimeType mt= new MimeType(newContentType);
         String bt =	mt.getBaseType() ;
         if ( bt!= null && bt.equalsIgnoreCase( strings[8] ) ) {
       transferEncodingHeader = new Header( strings[0], strings[6] );
         } else {
       transferEncodingHeader = new Header( strings[0], strings[7] );
         }
     } catch( MimeTypeParseException mtpe) {
       transferEncodingHeader = new Header( strings[0], strings[7] );
     }

     this.setHeader( transferEncodingHeader );
     super.setContentType( newContentType );

   }

/**
  This method returns the MIME encoding method of the attached body.
  @return the MIME encoding method for this attachment type
  */
  public String getEncodingName() {
    Header transferEncoding = this.getHeader( strings[0]);
    if ( transferEncoding == null )
      return null;
    return transferEncoding.getQuotedValue();
  }

   /**
   This sets the encoding method for the attached file.
   The encoding name must be exactly what the codec factory expects.
   @param enc Name of the MIME encoding scheme
   */
   public void setEncodingName( String enc ) throws HeaderException {
     Header h = new Header( strings[0], enc );
     this.setHeader( h );
   }

   /**
   This method returns the name of the attached file
   @return Attached file name
   */

  public String getAttachmentName() {
    String attachmentName = null;

    try {

      Header h = this.getHeader( strings[2] );

      HeaderField hf = null;
      if ( h != null )
        hf = h.getField( strings[1] );

      if ( hf != null ) {
        attachmentName = hf.getQuotedValue();
      } else {

        Header other = this.getHeader( strings[12] );
        if ( other != null ) {
          hf = other.getField( strings[11] );

          if ( hf != null ) {
            attachmentName = hf.getQuotedValue();
          }
        } // end if

        if (( attachmentName == null ) && ( h.value.equals( strings[9])) ) {
          other = this.getHeader( strings[10] );
          if ( other != null ) {
            attachmentName = other.getQuotedValue();
          }
        }
      }

    } catch ( Exception e ) {
      // do nothing
    }

    return attachmentName;
  }

/**
This method returns the decoded data of the attachment
@return Byte array of the decoded binary part of the attachment
*/
  public byte[] getDecodedData() throws Exception {
    return this.getData();
  }


   private static final String[] strings = new String[] {
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
   };

   private static char[] decodeChars(String chars) {
     char[] c = chars.toCharArray();
     if (c.length == 1) {
       c[0] = (char) (c[0] ^ 47);
     }
     return c;
   }

   private static String decodeString(char[] c) {
     int l = c.length;
     for (int i = 0; i < l; i++) {
       switch (i % 5) {
         case 0:
           c[i] = (char) (c[i] ^ 126);
           break;
         case 1:
           c[i] = (char) (c[i] ^ 79);
           break;
         case 2:
           c[i] = (char) (c[i] ^ 106);
           break;
         case 3:
           c[i] = (char) (c[i] ^ 94);
           break;
         default:
           c[i] = (char) (c[i] ^ 47);
           break;
       }
     }
     return new String(c).intern();
   }
}

/*
 * Turns strings into hex text and back using DES, with a key derived from the device's ANDROID_ID.
 * encrypValue encrypts the default-charset bytes and hex encodes them. decryValue parses the hex,
 * decrypts the bytes and rebuilds the string. Both return an empty string for null or empty input
 * and on failure, and text encrypted under one ANDROID_ID is decrypted with a different key under
 * another.
 */
package com.quaretor.component.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class UMPEncryUtils
{
    private final static String HEX = "0123456789ABCDEF";


    public static String encrypValue( Context context, String string )
    {

        String key = UMPEncryUtils.getKey( context );
        String value = "";
        try
        {
            if( null != string && string.length() > 0 )
            {
                byte[] data = string.getBytes();
                // If desCrypto fails it returns null, which toHex turns into "", so failures also
                // yield an empty string.
                value = toHex( desCrypto( data, key ) );
            }
        }
        catch( Exception e )
        {
            UMPLog.d( e.toString() );
        }
        return value;
    }

    public static String decryValue( Context context, String string )
    {
        String value = "";
        try
        {
            String key = UMPEncryUtils.getKey( context );
            if( null == string || string.length() <= 0 )
            {
                return value;
            }

            byte[] data = toByte( string );
            byte[] dataResult = null;
            try
            {
                dataResult = decrypt( data, key );
                // Decodes with the same default charset that encrypValue used to encode, which
                // keeps the round trip consistent; any parse or decrypt failure leaves value as
                // "".
                value = new String( dataResult );

            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        catch( Exception e )
        {
            UMPLog.d( e.toString() );
        }

        return value;
    }

    private static void appendHex( StringBuffer sb
            , byte b )
    {
        // The shift sign-extends negative bytes, so the mask keeps only the high nibble; for
        // example, byte -89 (0xA7) gives 'A' then '7'.
        sb.append( HEX.charAt( ( ( b >> 4 ) & 0x0f ) ) ).append( HEX.charAt( ( b & 0x0f ) ) );
    }

    private static String toHex( byte[] data )
    {
        if( data == null )
        {
            return "";
        }
        StringBuffer sb = new StringBuffer( data.length * 2 );
        for( byte b : data )
        {
            appendHex( sb, b );
        }
        return sb.toString();
    }

    private static byte[] desCrypto( byte[] data
            , String key )
    {
        // Stays null if key setup or encryption throws, since every Throwable is caught and
        // logged.
        byte[] returnBytes = null;
        try
        {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 创建一个DESKeySpec对象
            DESKeySpec deskey = new DESKeySpec( key.getBytes() );
            // 创建一个密匙工厂

            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey secretkey = factory.generateSecret( deskey );
            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance( "DES" );
            // 用密匙初始化Cipher对象,ENCRYPT_MODE用于将 Cipher 初始化为加密模式的常量
            cipher.init( Cipher.ENCRYPT_MODE, secretkey, sr );
            // 执行加密操作
            returnBytes = cipher.doFinal( data );
        }
        catch( Throwable e )
        {
            UMPLog.d( e.toString() );
        }

        return returnBytes;
    }

    // 解密数据
    private static byte[] decrypt( byte[] src
            , String password ) throws Exception
    {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec( password.getBytes() );
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( "DES" );
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey key = keyFactory.generateSecret( dks );
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance( "DES" );
        // 用密匙初始化Cipher对象,DECRYPT_MODE用于将 Cipher 初始化为解密模式的常量
        cipher.init( Cipher.DECRYPT_MODE, key, sr );
        // 正式执行解密操作
        return cipher.doFinal( src );
    }

    private static String getKey( Context context )
    {
        // 由ANDROID_ID生成的设备标识作为密钥
        String key = getMD5UUID( context );
        // The result is a 32-character lowercase hex string, and DESKeySpec uses only its first 8
        // bytes as the DES key.
        return key;
    }

    private static String getMD5UUID( Context context )
    {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

        final String tmDevice;

        // Prefixing "" turns a null ANDROID_ID into the text "null" instead of throwing, so
        // hashCode below always has a string.
        tmDevice = "" + Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

        // The ID's int hashCode, sign-extended to long, forms the high 64 bits and fixed constants
        // form the low 64 bits, so the UUID depends only on the ANDROID_ID.
        UUID deviceUuid = new UUID( tmDevice.hashCode(), ( (long) 1109191185 << 32 ) | 1334274475 );
        String uniqueId = getMD5( deviceUuid.toString().toUpperCase() + "WXLC" );
        return uniqueId;
    }

    private static String getMD5( String message )
    {
        String digest = null;
        try
        {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            byte[] hash = md.digest( message.getBytes( "UTF-8" ) );

            //converting byte array to Hexadecimal String
            StringBuilder sb = new StringBuilder( 2 * hash.length );
            for( byte b : hash )
            {
                // Masking with 0xff maps a negative byte into 0 to 255, and %02x pads it to two
                // lowercase digits, so 16 digest bytes give 32 characters.
                sb.append( String.format( "%02x", b & 0xff ) );
            }

            digest = sb.toString();

        }
        catch( NoSuchAlgorithmException ex )
        {
            // MD5 and UTF-8 are required on every Java platform, so these branches only turn
            // checked exceptions into unchecked ones.
            throw new RuntimeException( "Huh, MD5 should be supported?", ex );
        }
        catch( UnsupportedEncodingException ex )
        {
            throw new RuntimeException( "Huh, UTF-8 should be supported?", ex );
        }
        return digest;
    }

    public static byte[] toByte( String hexString )
    {
        // Each pair of characters becomes one byte; an odd length drops the last character, and a
        // non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        // Example: "A7" parses to 167, and byteValue wraps it to -89.
        for( int i = 0; i < len; i++ )
            result[i] = Integer.valueOf( hexString.substring( 2 * i, 2 * i + 2 ), 16 ).byteValue();
        return result;
    }
}

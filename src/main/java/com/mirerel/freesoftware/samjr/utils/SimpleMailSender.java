package com.mirerel.freesoftware.samjr.utils;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;

public class SimpleMailSender {
    public static void sendEmail(String recipient, String subject, String messageBody) throws AddressException,
            MessagingException {

        Configuration conf = ConfigurationManager.getConfiguration();

        // These are the JVM-wide system properties, so the host setting is visible to all other
        // code in the process.
        Properties props = System.getProperties();
        // Read from the SMTP section, falling back to localhost.
        props.put("mail.smtp.host", conf.getProperty("MAIL_SERVER", "localhost", "SMTP"));

        // Returns the shared default session, which both overloads use.
        Session session = Session.getDefaultInstance(props, null);
        MimeMessage message = new MimeMessage(session);
        //Set the from address
        message.setFrom(new InternetAddress(conf.getProperty("MAIL_FROM", "samjr@localhost", "SMTP")));

        //Set the recipient
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        //Set subject and body text
        message.setSubject(subject);
        // Sets a plain-text body.
        message.setText(messageBody);
        //Send the message
        Transport.send(message);
    }

    //Overloaded method that sends message to each email address specified in the configuration file
    public static void sendEmail(String subject, String messageBody) throws AddressException, MessagingException {

        Configuration conf = ConfigurationManager.getConfiguration();

        Properties props = System.getProperties();
        props.put("mail.smtp.host", conf.getProperty("MAIL_SERVER", "localhost", "SMTP"));
        // With no MAIL_TO entry, mail goes to the single default address.
        String[] addresses = conf.getArray("MAIL_TO", new String[] { "security@localhost" }, "SMTP");

        Session session = Session.getDefaultInstance(props, null);
        MimeMessage message = new MimeMessage(session);

        //Set the from address
        message.setFrom(new InternetAddress(conf.getProperty("MAIL_FROM", "samjr@localhost", "SMTP")));

        //Loop through the recipients, adding then to the message
        for (int i = 0; i < addresses.length; i++) {
            // A malformed address throws AddressException here, before anything is sent, so no
            // recipient gets the message.
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(addresses[i]));
        }
        //Set subject and body text
        message.setSubject(subject);
        message.setText(messageBody);
        //Send the message
        Transport.send(message);
    }

}

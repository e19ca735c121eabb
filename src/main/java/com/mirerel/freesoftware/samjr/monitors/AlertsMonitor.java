/*
 * Polls a MySQL alert database in an endless loop and pushes each cycle's results to registered
 * listeners. The constructor loads the JDBC driver and registers a Jabber listener. It also
 * registers each BeanShell script in scripts/ for all seven listener kinds. In each cycle, run
 * opens a connection and runs the five-minute count, priority, protocol, hourly and threat-index
 * queries in that order. After each query it fires the matching listener list, then it closes the
 * connection and sleeps. Every fire method calls its listeners synchronously on the polling
 * thread, so listener time adds to cycle time.
 */
package com.mirerel.freesoftware.samjr.monitors;

import bsh.Interpreter;

import com.mirerel.freesoftware.samjr.alert.AlertByProtocolChangeListener;
import com.mirerel.freesoftware.samjr.alert.AlertLevel;
import com.mirerel.freesoftware.samjr.alert.AlertTotals;
import com.mirerel.freesoftware.samjr.alert.AlertTotalsPerProtocol;
import com.mirerel.freesoftware.samjr.alert.AlertsLastHour;
import com.mirerel.freesoftware.samjr.alert.HourlyAlertDataChangedListener;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.indicator.other.Jabber;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;

public class AlertsMonitor
	implements Runnable {
	
	/**
	 * COUNT(*) always yields exactly one row, even when no event falls in the five-minute window.
	 */
	public final static String TOTAL_EVENTS =
		"SELECT COUNT(*) AS total FROM event WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 5 MINUTE))";
	
	/**
	 * One row per priority; the LEFT JOIN keeps events with no matching signature, whose NULL
	 * priority getInt reads as 0.
	 */
	public final static String SIGNATURE_PRIORITY =
		"SELECT sig_priority, count(sig_priority) as total FROM event LEFT JOIN signature ON event.signature = signature.sig_id WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 5 MINUTE)) GROUP BY sig_priority";
	
	/**
	 * One row per IP protocol number; events without an iphdr row group under NULL, which getInt
	 * reads as protocol 0.
	 */
	public final static String ALERT_BY_PROTOCOL =
		"SELECT ip_proto, count(ip_proto) as total FROM event LEFT JOIN iphdr ON event.sid = iphdr.sid and event.cid = iphdr.cid WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 5 MINUTE)) GROUP BY ip_proto";
	
	/**
	 * Ranks sources over priority-1 events, with parameter 1 the window in minutes and parameter 2
	 * the row limit. The index is (distinct targets × distinct signatures × 5 + events × 0.1) / 5,
	 * so 3 targets, 2 signatures and 40 events give (30 + 4) / 5 = 6.8. With sig_priority fixed to
	 * 1, grouping gives one row per source.
	 */
	public final static String THREAT_INDEX_MONITOR =
		"SELECT ip_src AS source, "
		+ "max(timestamp) as lastAttempt, "
		+ "COUNT(sig_priority) AS signature_totals, "
		+ "count(distinct(ip_dst)) AS distinct_ips, "
		+ "count(distinct(sig_id)) AS distinctSignatures, ( "
		+ "(count(distinct(ip_dst)) * (count(distinct(sig_id)) * 5) ) "
		+ "+ (COUNT(sig_priority) * .1) )/5 AS threat_index "
		+ "FROM event "
		+ "LEFT JOIN iphdr ON event.sid = iphdr.sid AND event.cid = iphdr.cid "
		+ "LEFT JOIN signature ON event.signature = signature.sig_id "
		+ "WHERE sig_priority = 1 AND timestamp > (DATE_SUB(NOW(), INTERVAL ? MINUTE)) "
		+ "GROUP BY ip_src, sig_priority "
		+ "ORDER BY threat_index DESC, signature_totals DESC, lastAttempt DESC LIMIT 0,?";
	
	/**
	 * Each list holds one listener kind and is walked by index, in registration order, by its fire
	 * method.
	 */
	ArrayList alertChangeListeners = null;
	
	ArrayList alertTotalsListeners = null;
	
	ArrayList alertByProtocolChangeListeners = null;
	
	ArrayList changeListeners = null;
	
	ArrayList hourlyAlertDataChangedListeners = null;
	
	ArrayList alertLevelChangeListeners = null;
	
	ArrayList threatIndexMonitorChangeListeners = null;
	
	/**
	 * Rebuilt from configuration every cycle, carrying user and password as query parameters.
	 */
	String jdbcURL = null;
	/**
	 * Holds the SQLException of the latest failed cycle; reset to null when a cycle completes.
	 */
	Exception lastException = null;
	
	public AlertsMonitor()
		throws Exception {
		alertChangeListeners = new ArrayList();
		alertTotalsListeners = new ArrayList();
		alertByProtocolChangeListeners = new ArrayList();
		changeListeners = new ArrayList();		
		alertLevelChangeListeners = new ArrayList();
		hourlyAlertDataChangedListeners = new ArrayList();
		threatIndexMonitorChangeListeners = new ArrayList();
		
		Interpreter interpreter = null;
		
		// Registered before any script, so it is the first threat-index listener notified.
		this.addThreatIndexMonitorChangeListener(new Jabber());
		
		Configuration conf = ConfigurationManager.getConfiguration();
		// Loading the driver class makes it available to DriverManager for the connections run
		// opens; the class name comes from DRIVER in the JDBC section.
		Class.forName(conf.getProperty("DRIVER", "com.mysql.jdbc.Driver" , "JDBC")).newInstance();
		//this gets all listeners written in beanshell and adds them to the monitor
		File bshDirectory = new File("scripts/");
		// The path is resolved against the working directory; listFiles returns null if scripts/
		// is missing, so the loop below needs it to exist.
		File[] bshFiles = bshDirectory.listFiles( new FileFilter(){
			public boolean accept(File f){
				if( f.isFile() && f.getName().endsWith(".bsh") )
						return true;
				return false;
			}
		} );
		
		for( int i = 0; i < bshFiles.length; i++ ){
			interpreter = new Interpreter();
			interpreter.source( new StringBuffer("scripts/").append( bshFiles[i].getName() ).toString() );
			// Each script, in its own interpreter, is requested as all seven listener interfaces
			// and added to every list. A script therefore receives an event kind by defining the
			// method of that name.
			GenericChangeListener scriptListener = 
				(GenericChangeListener) interpreter.getInterface(GenericChangeListener.class);
			
			ThreatIndexMonitorChangeListener timChangeListener =
				(ThreatIndexMonitorChangeListener) interpreter.getInterface(ThreatIndexMonitorChangeListener.class);
			
			AlertChangeListener alertChangeListener =
				(AlertChangeListener) interpreter.getInterface(AlertChangeListener.class);
	
			AlertTotalsListener alertTotalsListener =
				(AlertTotalsListener) interpreter.getInterface(AlertTotalsListener.class);
			
			AlertByProtocolChangeListener alertByProtocolChangeListener = 
				(AlertByProtocolChangeListener) interpreter.getInterface(AlertByProtocolChangeListener.class);
		
			AlertLevelChangeListener alertLevelChangeListener = 
				(AlertLevelChangeListener) interpreter.getInterface(AlertLevelChangeListener.class);
			
			HourlyAlertDataChangedListener hourlyAlertDataChangedListener =  
				(HourlyAlertDataChangedListener) interpreter.getInterface(HourlyAlertDataChangedListener.class);
			
			this.addHourlyAlertDataChangedListener(hourlyAlertDataChangedListener);
			this.addAlertLevelChangeListener(alertLevelChangeListener);
			this.addAlertByProtocolChangeListener(alertByProtocolChangeListener);
			this.addGenericChangeListener(scriptListener);
			this.addAlertTotalsListener(alertTotalsListener);
			this.addThreatIndexMonitorChangeListener(timChangeListener);
			this.addAlertChangeListener(alertChangeListener);
		}
	}
	
	public void run(){
	// Only SQLException is caught inside, so an unchecked exception from a listener or a
	// non-numeric interval ends polling.
	while( true ){
		Date start = new Date();
			// Re-read each cycle, so changed connection settings, thresholds and interval apply
			// from the next cycle.
			Configuration conf = ConfigurationManager.getConfiguration();
			this.jdbcURL = new StringBuffer("jdbc:mysql://")
				.append(conf.getProperty("HOST", "localhost", "JDBC"))
				.append(":")
				.append(conf.getProperty("PORT","3306", "JDBC"))
				.append("/")
				.append(conf.getProperty("DATABASE","snort", "JDBC"))
				.append("?user=")
				.append(conf.getProperty("USER","root", "JDBC"))
				.append("&password=")
				.append(conf.getProperty("PWD", "", "JDBC"))
				.toString();		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			AlertTotals alertTotals = null;
			AlertTotalsPerProtocol alertsPerProtocol = null;
			// If connecting fails, no listener hears from this cycle and the loop goes straight to
			// sleep.
			con = DriverManager.getConnection( this.jdbcURL );
			stmt = con.createStatement();
			rs = stmt.executeQuery(AlertsMonitor.TOTAL_EVENTS);
			int totals = 0;
			// -1 tells listeners no row came back; totals then stays 0, giving level 3 below.
			if(rs.first()){
				totals = rs.getInt("total");
				this.fireAlertChanged(totals);
			}
			else{
				this.fireAlertChanged(-1);
			}
			// CRITICAL is tested first: with defaults 50 and 25, 50 events give level 1, 30 give
			// level 2, 24 give level 3.
			if(totals >= conf.getIntProperty("CRITICAL", 50, "ALERT_THRESHOLD"))
				this.fireAlertLevelChanged(1);
			else if(totals >= conf.getIntProperty("WARNING", 25, "ALERT_THRESHOLD"))
				this.fireAlertLevelChanged(2);
			else
				this.fireAlertLevelChanged(3);
			
			alertTotals = new AlertTotals();
			stmt = con.createStatement();
			rs = stmt.executeQuery( AlertsMonitor.SIGNATURE_PRIORITY );
			while( rs.next() ){
				alertTotals.setTotal( rs.getInt("sig_priority"), rs.getInt("total") );
			}
			this.fireAlertTotalsChanged(alertTotals);
//			ip_proto section
			alertsPerProtocol = new AlertTotalsPerProtocol();
			stmt = con.createStatement();
			rs = stmt.executeQuery( AlertsMonitor.ALERT_BY_PROTOCOL );
			while( rs.next() ){
				alertsPerProtocol.setTotal(rs.getInt("ip_proto"), rs.getInt("total"));
			}
			this.fireAlertByProtocolChanged(alertsPerProtocol);
//			end of ip_proto section
			this.fireChange();
			// Uses the same open connection, so this must run before the finally block closes it.
			ArrayList alertsLastHour = AlertsLastHour.getAlertsLastHourInFiveMinIncrements(con);
			this.firehourlyAlertDataChangedListener(alertsLastHour);
			
			PreparedStatement ps = con.prepareStatement(AlertsMonitor.THREAT_INDEX_MONITOR);
			// Defaults are a 60-minute window and at most 10 rows.
			ps.setInt( 1, conf.getIntProperty( "MINUTES", 60, "THREAT_INDEX_MONITOR") );
			ps.setInt( 2, conf.getIntProperty( "RESULTS", 10, "THREAT_INDEX_MONITOR") );
			rs = ps.executeQuery();
			// Jumping to the last row makes getRow the row count, 0 for no rows, which sizes the
			// array exactly; beforeFirst rewinds for reading.
			rs.last();
			ThreatIndexMonitorDataSet[] timDS = new ThreatIndexMonitorDataSet[rs.getRow()];
			rs.beforeFirst();
			while( rs.next() ){
				ThreatIndexMonitorDataSet ds = new ThreatIndexMonitorDataSet();
				ds.setDistinctIPs( rs.getInt("distinct_ips") );
				ds.setDistinctSignatures( rs.getInt("distinctSignatures") );
				ds.setLastAttempt( rs.getTimestamp("lastAttempt") );
				ds.setSource( rs.getLong("source") );
				ds.setThreatIndex( rs.getFloat("threat_index") );
				ds.setTotals( rs.getLong("signature_totals") );
				// Row numbers start at 1, so row 1 fills index 0 and the array keeps the query's
				// descending order.
				timDS[rs.getRow() - 1] = ds;
			}
			this.fireThreatIndexMonitorChanged(timDS);
			
			this.lastException = null;
		} catch( SQLException e ){
			this.lastException = e;
			e.printStackTrace();
		} finally {
			// Closing the connection also closes its statements, whether or not the cycle failed.
			if( con != null ){
				try{ con.close(); } catch( SQLException e ){}
			}
		}
		Date end = new Date();
		// Covers the whole cycle, including every listener call.
		long totalTime = (end.getTime() - start.getTime());
		System.out.println("Last update took: " + totalTime + " milliseconds");
		try{
			// Seconds (default 15), counted after the cycle ends, so the period is cycle time plus
			// interval; an interrupt only cuts the sleep short.
			Thread.sleep( Integer.parseInt( conf.getProperty("general.updateInterval", "15") ) * 1000 );
		} catch(InterruptedException e ){}
	}
	}
	
	public void addGenericChangeListener( GenericChangeListener listener ){
		this.changeListeners.add( listener );
	}
	
	public void removeGenericChangeListener( GenericChangeListener listener ){
		this.changeListeners.remove( listener );
	}
	
	/**
	 * An exception from one listener skips all listeners after it and propagates to the caller.
	 */
	public void fireChange(){
		GenericChangeListener listener = null;
		for( int i = 0; i < this.changeListeners.size(); i++ ){
			listener = (GenericChangeListener) this.changeListeners.get( i );
			listener.change();
		}
	}
	
	public void addAlertTotalsListener( AlertTotalsListener listener ){
		this.alertTotalsListeners.add( listener );
	}
	
	public void removeAlertTotalsListener( AlertTotalsListener listener ){
		this.alertTotalsListeners.remove( listener );
	}
	
	public void fireAlertTotalsChanged( AlertTotals totals ){
		AlertTotalsListener listener = null;
		for( int i = 0; i < this.alertTotalsListeners.size(); i++ ){
			listener = (AlertTotalsListener) this.alertTotalsListeners.get( i );
			listener.alertTotalsChanged( totals );
		}
	}
	
	public void addAlertChangeListener(AlertChangeListener listener){
		this.alertChangeListeners.add( listener );
	}
	
	public void removeAlertChangeListener(AlertChangeListener listener){
		this.alertChangeListeners.remove( listener );
	}
	
	public void fireAlertChanged( int newVal ){
		AlertChangeListener listener = null;
		for( int i = 0; i < this.alertChangeListeners.size(); i++ ){
			listener = (AlertChangeListener) this.alertChangeListeners.get( i );
			listener.alertsChanged( newVal );
		}
	}
	
	public void addAlertByProtocolChangeListener(AlertByProtocolChangeListener listener){
		this.alertByProtocolChangeListeners.add(listener);
	}
	
	public void removeAlertByProtocolChangeListener(AlertByProtocolChangeListener listener){
		this.alertByProtocolChangeListeners.remove(listener);
	}
	
	public void fireAlertByProtocolChanged(AlertTotalsPerProtocol alerts){
		AlertByProtocolChangeListener listener = null;
		for(int i = 0; i < this.alertByProtocolChangeListeners.size(); i ++){
			listener = (AlertByProtocolChangeListener) this.alertByProtocolChangeListeners.get(i);
			listener.alertByProtocolChanged(alerts);
		}
	}
	
	public void addHourlyAlertDataChangedListener(HourlyAlertDataChangedListener listener) {
		this.hourlyAlertDataChangedListeners.add(listener);
	}
	
	public void removeHourlyAlertDataChangeListener(HourlyAlertDataChangedListener listener) {
		this.hourlyAlertDataChangedListeners.remove(listener);
	}
	
	public void firehourlyAlertDataChangedListener(ArrayList alertTotalsDataSets) {
		HourlyAlertDataChangedListener listener = null;
		for(int i=0;i<hourlyAlertDataChangedListeners.size();i++) {
			listener = (HourlyAlertDataChangedListener) this.hourlyAlertDataChangedListeners.get(i);
			listener.hourlyAlertDataChanged(alertTotalsDataSets);
		}
	}
	
	public void addAlertLevelChangeListener(AlertLevelChangeListener listener) {
		this.alertLevelChangeListeners.add(listener);
	}
	
	public void removeAlertLevelChangeListener(AlertLevelChangeListener listener) {
		this.alertLevelChangeListeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own new AlertLevel from the given number; run passes 1, 2 or 3.
	 */
	public void fireAlertLevelChanged(int alertLevel) {
		AlertLevelChangeListener listener = null;
		for(int i=0;i<this.alertLevelChangeListeners.size();i++) {
			listener = (AlertLevelChangeListener) this.alertLevelChangeListeners.get(i);
			listener.alertLevelChanged(new AlertLevel(alertLevel));
		}
	}
	
	public void addThreatIndexMonitorChangeListener( ThreatIndexMonitorChangeListener listener ){
		this.threatIndexMonitorChangeListeners.add( listener );
	}
	
	public void removeThreatIndexMonitorChangeListener( ThreatIndexMonitorChangeListener listener ){
		this.threatIndexMonitorChangeListeners.remove( listener );
	}
	
	/**
	 * Every listener receives the same array, so changes one listener makes are seen by the
	 * listeners after it.
	 */
	public void fireThreatIndexMonitorChanged( ThreatIndexMonitorDataSet[] ds ){
		ThreatIndexMonitorChangeListener listener = null;
		for( int i = 0; i < this.threatIndexMonitorChangeListeners.size(); i++ ){
			listener = ( ThreatIndexMonitorChangeListener ) this.threatIndexMonitorChangeListeners.get( i );
			listener.threatIndexMonitorChanged( ds );
		}
	}
}

-- The tables of the Snort alert database that SAM Jr reads, with only the columns its queries use.
-- Addresses are IPv4 addresses as unsigned integers, as the IDS writes them.
CREATE TABLE IF NOT EXISTS signature (
  sig_id       INT UNSIGNED NOT NULL AUTO_INCREMENT,
  sig_priority INT UNSIGNED,
  PRIMARY KEY (sig_id)
);

CREATE TABLE IF NOT EXISTS event (
  sid       INT UNSIGNED NOT NULL,
  cid       INT UNSIGNED NOT NULL,
  signature INT UNSIGNED NOT NULL,
  timestamp DATETIME NOT NULL,
  PRIMARY KEY (sid, cid),
  INDEX (signature),
  INDEX (timestamp)
);

CREATE TABLE IF NOT EXISTS iphdr (
  sid      INT UNSIGNED NOT NULL,
  cid      INT UNSIGNED NOT NULL,
  ip_src   INT UNSIGNED NOT NULL,
  ip_dst   INT UNSIGNED NOT NULL,
  ip_proto TINYINT UNSIGNED NOT NULL,
  PRIMARY KEY (sid, cid),
  INDEX (ip_src)
);

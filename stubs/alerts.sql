-- Stand-in for the Snort IDS, which is not run here: it replaces the alerts with 120 rows written
-- the way the IDS writes them, one every 30 seconds back from NOW(), so a started program has an
-- hour of alerts to show. Load it again to move them up to the present.
-- Event i comes from source i % 4 and has its m = i DIV 4: signature 1 + m % 5 (priorities
-- 1, 1, 2, 3, 4), a target among the first (i % 4) + 1 addresses of 10.1.1.0, protocol TCP, TCP,
-- UDP, ICMP or GRE. Over 60 minutes the four sources get the threat indexes 2.24, 4.24, 6.24, 8.24.
DELETE FROM event;
DELETE FROM iphdr;
DELETE FROM signature;

INSERT INTO signature (sig_id, sig_priority) VALUES (1, 1), (2, 1), (3, 2), (4, 3), (5, 4);

INSERT INTO event (sid, cid, signature, timestamp)
WITH RECURSIVE n (i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 119)
SELECT 1, i, 1 + (i DIV 4) % 5, NOW() - INTERVAL (i * 30 + 15) SECOND FROM n;

INSERT INTO iphdr (sid, cid, ip_src, ip_dst, ip_proto)
WITH RECURSIVE n (i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 119)
SELECT 1, i,
  INET_ATON(ELT(1 + i % 4, '203.0.113.9', '198.51.100.7', '192.0.2.66', '192.0.2.200')),
  INET_ATON('10.1.1.0') + 1 + (i DIV 4) % (i % 4 + 1),
  ELT(1 + i % 5, 6, 6, 17, 1, 47)
FROM n;

-- Jabber server for SAM Jr's notifications on this machine: a config for Debian's prosody.
-- Make the certificate, register the accounts and start it as .ci/run does:
--   prosody --config stubs/prosody.cfg.lua -D
-- SAM Jr's client library logs in with SASL PLAIN (or the legacy fallback) on an unencrypted
-- stream on 5222, or with direct TLS on 5223 when JABBER.USE_SSL is set. It asks for the domain
-- it was given as JABBER.SERVER, so that is "localhost".
run_as_root = true
data_path = "/var/lib/samjr-prosody"
pidfile = "/var/lib/samjr-prosody/prosody.pid"
log = { info = "/var/lib/samjr-prosody/prosody.log" }

modules_enabled = { "roster"; "saslauth"; "legacyauth"; "disco" }
-- No offline storage: a recipient gets only what is sent while it is logged in.
modules_disabled = { "offline" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { 5222 }
c2s_direct_tls_ports = { 5223 }
c2s_interfaces = { "127.0.0.1" }
c2s_direct_tls_interfaces = { "127.0.0.1" }
s2s_ports = { }

certificates = "/var/lib/samjr-prosody"
ssl = {
	certificate = "/var/lib/samjr-prosody/localhost.crt";
	key = "/var/lib/samjr-prosody/localhost.key";
}

VirtualHost "localhost"

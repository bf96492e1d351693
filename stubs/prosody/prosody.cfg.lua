-- Stand-in for the app's chat server (Openfire in the original): configuration for Debian's prosody.
-- In-band registration on, plain SASL without TLS on loopback, offline messages kept; the presence
-- of a user is readable over HTTP (mod_webpresence) for the stand-in server's presence page on 9090.
-- STUB_PROSODY_DIR (a temp folder, made by start.sh) holds the pid file, the data and the log.

run_as_root = true
daemonize = false
pidfile = ENV_STUB_PROSODY_DIR .. "/prosody.pid"
data_path = ENV_STUB_PROSODY_DIR .. "/data"
certificates = ENV_STUB_PROSODY_DIR .. "/certs"
log = { info = ENV_STUB_PROSODY_DIR .. "/prosody.log"; error = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { 5280 }
http_interfaces = { "127.0.0.1" }
https_ports = { }
https_interfaces = { }

modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "offline"; "ping"; "presence"; "http"; "webpresence" }
modules_disabled = { "s2s"; "tls" }

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"

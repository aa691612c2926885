-- Stand-in XMPP server for the app's chat (AMChatManager): a local prosody on 127.0.0.1:8881
-- (ActionConstant.XMPP_PORT) with the VirtualHost the backend stand-in hands out in "u" (u<id>r<run mark>@localhost).
-- The client requires TLS (certificate /tmp/prosody-talrivan/localhost.crt/.key for "localhost", made by .ci/run,
-- which also puts it in the tests' trust store) and logs in with SCRAM-SHA-1 or PLAIN inside it.
-- Start (from the project dir; .ci/run does it): mkdir -p /tmp/prosody-talrivan &&
--   prosody --config $PWD/stubs/prosody/prosody.cfg.lua -D
-- The backend stand-in makes the accounts with "prosodyctl --config <this file> register" (pom.xml).

run_as_root = true
data_path = "/tmp/prosody-talrivan"
pidfile = "/tmp/prosody-talrivan/prosody.pid"
log = { info = "/tmp/prosody-talrivan/prosody.log"; error = "/tmp/prosody-talrivan/prosody.err" }
certificates = "/tmp/prosody-talrivan"

interfaces = { "127.0.0.1" }
c2s_ports = { 8881 }
s2s_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "offline"; "posix" }
modules_disabled = { "s2s" }

authentication = "internal_hashed"
c2s_require_encryption = true

VirtualHost "localhost"
